/*
 * Reacts to just two raw lines. "0001 0140 00000001" turns off this class's touch broadcast
 * through DisableManager and calls ProcessUtil.setConsumeEvents with false, and "0001 0140
 * 00000000" turns the broadcast back on. Other recognised lines have no effect, unknown lines are
 * ignored, and "---" ends parsing with EOFException. No MotionEvents are built, so the listener is
 * never called, and each constructor call stores itself as the static instance.
 */
package com.ralvaria.gc.parser;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.ralvaria.gc.disable.DisableManager;
import com.ralvaria.gc.gesture.GraphicalGesturePathListener;
import com.ralvaria.gc.util.ProcessUtil;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.slf.SLF;

import java.io.EOFException;

public class SimpleSpenEventParser extends AbstractEventParser {

	private static final float TRESHOLD = 100;

	private String separator0003 = "-1";

	private String separator0000 = "-1";

	private String separator0230_1 = "0001 0230 00000001";

	private String separator0230_0 = "0001 0230 00000000";

	private String separator01401 = "0001 0140 00000001";

	private String separator01400 = "0001 0140 00000000";

	private String separator014a1 = "0001 014a 00000001";

	private String separator014a0 = "0001 014a 00000000";

	private String separator014b1 = "0001 014b 00000001";

	private String separator014b0 = "0001 014b 00000000";

	private String separator050e01 = "0005 000e 00000001";

	private String separator050e00 = "0005 000e 00000000";

	private String separator051301 = "0005 0013 00000001";

	private String separator051300 = "0005 0013 00000000";

	/**
	 * The context as passed in, not the application context the base class keeps; ProcessUtil and
	 * shutdown use it.
	 */
	private Context context;

	private MotionEvent lastEvent;

	private PropertiesRepository prop;

	public SimpleSpenEventParser(Context context, View.OnTouchListener listener) {

		super(ParserEnum.SPEN, context, listener);

		separator0003 = "0003 ";
		separator0000 = "0000 0000 00000000";

		this.context = context;
		prop = PropertiesRepository.getInstance(context);
		instance = this;
	}

	@Override
	public boolean parseInternal(String line) throws Exception {

		if (line.equals(separator0230_1)) {

		} else if (line.equals(separator0230_0)) {

		} else if (line.equals(separator01401)) {

			DisableManager.getInstance().setDisableTouchBroadcast(getClass(), true);
			ProcessUtil.setConsumeEvents(context, false);
			SLF.v("Disable touch gestures");
		} else if (line.equals(separator01400)) {

			// Only the broadcast is restored here; the setConsumeEvents call above is not
			// reversed.
			DisableManager.getInstance().setDisableTouchBroadcast(getClass(), false);
			SLF.v("Enable touch gestures");
		} else if (line.equals(separator014a1)) {

		} else if (line.equals(separator014a0)) {

		} else if (line.equals(separator014b1)) {

		} else if (line.equals(separator014b0)) {

		} else if (line.startsWith(separator0003)) {

		} else if (line.equals(separator050e01)) {

		} else if (line.equals(separator051301)) {

		} else if (line.equals(separator050e00)) {

		} else if (line.equals(separator051300)) {

		} else if (line.equals(separator0000)) {

		} else if (line.equals("---")) {

			throw new EOFException();
		}

		return true;
	}

	@Override
	public void shutdown(Context context) {

		super.shutdown(this.context);
	}

	/**
	 * Ignores the listener, so getGraphicalPathListener stays null for this parser.
	 */
	@Override
	public void recordGesture(GraphicalGesturePathListener graphicalPathListener) {

	}

	private static SimpleSpenEventParser instance;

	public void setTrackDownEvents(boolean trackDownEvents) {

	}

	/**
	 * Returns the most recently constructed parser, or null before any has been built.
	 */
	public static SimpleSpenEventParser getInstance() {

		return instance;
	}
}

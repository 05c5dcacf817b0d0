package com.ralvaria.gc.parser;

import android.content.Context;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ralvaria.gc.DisplayUtil;
import com.ralvaria.gc.overlay.PathView;
import com.ralvaria.gc.overlay.PathViewManager;
import com.ralvaria.gc.util.ProcessUtil;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gc.util.SpenTriggerHandler;
import com.ralvaria.slf.SLF;

import java.io.EOFException;

/**
 * Reads the S Pen device ("sec_e-pen"). While the pen touches, each "0000 0000" line sends an
 * ACTION_DOWN at its position, and the first one after it lifts sends ACTION_UP. The pen button
 * is the events' meta state (1 while held). The insert switch runs SpenTriggerHandler's attach or
 * detach, and "---" ends input.
 */
public class SpenEventParser extends AbstractEventParser {

	/**
	 * Pen events carry a source above 0, which MotionEventHandler takes for the stylus.
	 */
	private static final int SOURCE_SPEN = 1;

	private String separator0003_0000 = "0003 0000 ";

	private String separator0003_0001 = "0003 0001 ";

	private String separator0000 = "0000 0000 00000000";

	private String separator014a1 = "0001 014a 00000001";

	private String separator014a0 = "0001 014a 00000000";

	private String separator014b1 = "0001 014b 00000001";

	private String separator014b0 = "0001 014b 00000000";

	private String separator050e = "0005 000e ";

	private String separator0513 = "0005 0013 ";

	private long downTime = -1;

	private Point pos = new Point();

	private boolean touched = false;

	private int metaState = 0;

	private PropertiesRepository prop;

	public SpenEventParser(Context context, View.OnTouchListener listener) {

		super(ParserEnum.SPEN, context, listener);

		prop = PropertiesRepository.getInstance(context);
	}

	@Override
	public boolean parseInternal(String line) throws Exception {

		if (line.startsWith(separator0003_0000)) {

			// Characters 10 to 18 are the value's eight hex digits. For example "0003 0000
			// 000001f4" sets x to 500. It is parsed as a long and cut to int, so "ffffffff"
			// becomes -1.
			pos.x = (int) Long.parseLong(line.substring(10, 18), 16);
		} else if (line.startsWith(separator0003_0001)) {

			pos.y = (int) Long.parseLong(line.substring(10, 18), 16);
		} else if (line.equals(separator014a1)) {

			touched = true;
		} else if (line.equals(separator014a0)) {

			touched = false;
		} else if (line.equals(separator014b1)) {

			metaState = 1;
		} else if (line.equals(separator014b0)) {

			metaState = 0;
		} else if (line.startsWith(separator050e) || line.startsWith(separator0513)) {

			// Value 1: the pen is in its slot. Only a change of state counts, as a device may
			// report it under both codes.
			boolean attached = Long.parseLong(line.substring(10, 18), 16) != 0;
			// The stored state is compared first, so a repeated report of the same state triggers
			// nothing.
			if (attached && prop.isSpenDetached()) {

				SLF.v("S Pen attached");
				SpenTriggerHandler.onSpenAttach(getContext());
			} else if (!attached && !prop.isSpenDetached()) {

				SLF.v("S Pen detached");
				SpenTriggerHandler.onSpenDetach(getContext());
			}
		} else if (line.equals(separator0000)) {

			// With the pen up and no stroke open, a sync line sends nothing. So only the first
			// sync after lifting sends ACTION_UP.
			if (touched || downTime != -1) {

				sendEvent(touched ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP);
			}
		} else if (line.equals("---")) {

			// The end of input reaches the caller as an EOFException thrown from parseInternal.
			throw new EOFException();
		}

		return true;
	}

	private void sendEvent(int action) {

		// The first event of a stroke sets the down time, and every event up to ACTION_UP reuses
		// it.
		if (downTime == -1) {

			downTime = SystemClock.uptimeMillis();
		}
		Point normalized = normalizeScreenPosition(pos);
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, normalized.x, normalized.y, metaState);
		event.setSource(SOURCE_SPEN);
		if (action == MotionEvent.ACTION_UP) {

			// Reset here so the next stroke's first event takes a new down time.
			downTime = -1;
		}

		drawPath(action, normalized);

		if (listener != null) {

			SLF.raw("sending event:", event);
			listener.onTouch(null, event);
		}
	}

	/**
	 * Draws the pen's path in screen pixels while the setting is on, and clears it when the pen
	 * lifts. The overlay exists in S Pen mode only.
	 */
	private void drawPath(int action, Point pos) {

		PathView pathView = PathViewManager.getPathView();
		if (pathView == null || prop.getDrawSpenPath() == false) {

			return;
		}
		if (action == MotionEvent.ACTION_UP) {

			pathView.hide(getContext());
		} else {

			int rotation = prop.getRotation(getContext());
			// The normalized position is scaled by the display size over the calibrated size. For
			// example, x 360 with a calibrated width of 720 on a display 1440 wide draws at 720.
			pathView.drawTo(pos.x * DisplayUtil.getWidth(prop.getDisplay()) / (float) prop.getCalibratedWidth(rotation),
					pos.y * DisplayUtil.getHeight(prop.getDisplay()) / (float) prop.getCalibratedHeight(rotation));
		}
	}

	/**
	 * Stops the screenshot process through root on a thread of its own, so the caller does not
	 * wait.
	 */
	public static void killScreenshotAsync(final Context context) {

		// The caller goes on at once. Nothing reports when or whether the kill finished.
		new Thread() {

			@Override
			public void run() {

				ProcessUtil.killall(context, "screencap");
			}
		}.start();
	}
}

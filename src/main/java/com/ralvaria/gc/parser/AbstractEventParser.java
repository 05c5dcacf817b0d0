/*
 * Turns raw touch input text lines into MotionEvents for the touch listener held here; each
 * subclass parses lines and calls normalizeScreenPosition to turn panel coordinates into the
 * current screen orientation before sending. Callers feed lines through parse, which hands them to
 * the subclass's parseInternal and drops its result. The constructor keeps the application context
 * rather than the one passed in, and the gesture path listener is only stored here for callers to
 * read back.
 */
package com.ralvaria.gc.parser;

import android.content.Context;
import android.graphics.Point;
import android.view.Surface;
import android.view.View;

import com.ralvaria.gc.gesture.GraphicalGesturePathListener;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.slf.SLF;

import java.io.DataInputStream;
import java.io.IOException;

public abstract class AbstractEventParser implements EventParser {

	private ParserEnum parserName;

	protected View.OnTouchListener listener;
	
	private Context context;

	private GraphicalGesturePathListener graphicalPathListener;
	
	private String keyboardFile;
	
	public AbstractEventParser(ParserEnum parserName, Context context, View.OnTouchListener listener) {

		SLF.v("parser:", getClass());
		this.parserName = parserName;
		this.context = context.getApplicationContext();
		this.listener = listener;
	}

	public Context getContext() {

		return context;
	}

	public ParserEnum getParserName() {

		return parserName;
	}

	public final void parse(String line) throws Exception {

		parseInternal(line);
	}

	public abstract boolean parseInternal(String line) throws Exception;

	/**
	 * Reads one line. A null at end of stream is returned as is, while a line whose trimmed text
	 * does not start with check raises a bare IOException.
	 */
	protected String readLineAndCheckStart(DataInputStream dis, String check) throws IOException {

		String line = dis.readLine();
		if ((line != null) && (line.trim().startsWith(check) == false)) {

			throw new IOException();
		}

		return line;
	}

	/**
	 * A null point becomes (0, 0), and during manual calibration the raw point goes to the
	 * repository first. Rotations map onto the calibrated size for that rotation: ROTATION_90 with
	 * height 800 turns (100, 200) into (200, 700). ROTATION_0 or an unknown value returns the same
	 * object it received, while the other cases return a new Point.
	 */
	protected Point normalizeScreenPosition(Point pos) {

		if (pos == null) {

			pos = new Point();
		}

		PropertiesRepository pr = PropertiesRepository.getInstance(context);

		boolean calibrateScreen = pr.getManualCalibrationStarted();
		if (calibrateScreen) {

			pr.setManualCalibration(context, pos);
		}

		int rotation = pr.getRotation(context);
		int calibratedWidth = pr.getCalibratedWidth(rotation);
		int calibratedHeight = pr.getCalibratedHeight(rotation);

		if (SLF.verboseRaw) {

			SLF.raw("normalizeScreenPosition: input=" + pos + " rotation=" + rotation + " w=" + calibratedWidth + " h=" + calibratedHeight);
		}

		switch (rotation) {

			case Surface.ROTATION_0:
				break;
			case Surface.ROTATION_90:
				pos = new Point(pos.y, calibratedHeight - pos.x);
				break;
			case Surface.ROTATION_180:
				pos = new Point(calibratedWidth - pos.x, calibratedHeight - pos.y);
				break;
			case Surface.ROTATION_270:
				pos = new Point(calibratedWidth - pos.y, pos.x);
				break;
		}

		return pos;
	}

	public void recordGesture(GraphicalGesturePathListener graphicalPathListener) {

		this.graphicalPathListener = graphicalPathListener;
	}

	public GraphicalGesturePathListener getGraphicalPathListener() {

		return graphicalPathListener;
	}

	public void shutdown(Context context) {

	}
}

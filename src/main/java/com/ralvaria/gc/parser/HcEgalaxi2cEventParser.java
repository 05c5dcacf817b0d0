/*
 * Turns lines of the form "0003 <code> <8 hex digits>" into one MotionEvent per separator0002
 * line, dividing coordinates by 25, so a raw x of 5000 becomes 200. A data line after
 * separator0000 starts a new contact as ACTION_DOWN with a fresh down time. The action stays DOWN
 * until a sync comes right after separator0000, or after another sync with no data line between;
 * that sync sends ACTION_UP.
 */
package com.ralvaria.gc.parser;

import android.content.Context;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ralvaria.slf.SLF;

public class HcEgalaxi2cEventParser extends AbstractEventParser {

	private String separator0003 = "-1";

	private String separator0002 = "-1";

	private String separator0000 = "-1";

	private boolean blockEnd = true;

	private long downTime = -1;

	private Point pos = new Point();

	private int action = MotionEvent.ACTION_CANCEL;

	private int pointId = 0;

	/**
	 * True after a sync. Any data line clears it, so two syncs in a row mark the contact as
	 * lifted.
	 */
	private boolean gaveTouch = false;

	public HcEgalaxi2cEventParser(Context context, View.OnTouchListener listener) {

		super(ParserEnum.HC_EGALAXI2C, context, listener);

		separator0003 = "0003 ";
		separator0002 = "0000 0002 00000000";
		separator0000 = "0000 0000 00000000";
	}

	@Override
	public boolean parseInternal(String line) throws Exception {

		if (line.startsWith(separator0003)) {

			SLF.raw("raw: ", line);
			// ACTION_DOWN
			if (blockEnd) {

				SLF.raw("ACTION_DOWN");
				blockEnd = false;
				downTime = SystemClock.uptimeMillis();
				action = MotionEvent.ACTION_DOWN;
			}

			gaveTouch = false;

			String dataType = line.substring(separator0003.length(), separator0003.length() + 4);
			int data = (int) Long.parseLong(line.substring(separator0003.length() + 5, separator0003.length() + 13), 16);

			if (dataType.equals("0035")) {

				pos.x = data / 25;
				SLF.raw("received x:", data);
			} else if (dataType.equals("0036")) {

				pos.y = data / 25;
				SLF.raw("received y:", data);
			} else if (dataType.equals("0039")) {

				pointId = data;
				SLF.raw("received point:", pointId);
			}
		} else if (line.equals(separator0002)) {

			SLF.raw("raw: ", line);
			// ACTION_SEND
			if (gaveTouch || blockEnd) {

				action = MotionEvent.ACTION_UP;
			}

			long eventTime = SystemClock.uptimeMillis();

			// pos now holds the rotated point, and later data lines write into that object.
			pos = normalizeScreenPosition(pos);

			MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, pos.x, pos.y, 0);

			event.setSource(pointId);

			if (action == MotionEvent.ACTION_UP) {

				downTime = -1;
			}

			if (listener != null) {

				SLF.raw("sending event:", event);
				listener.onTouch(null, event);
			}

			gaveTouch = true;
		} else if (line.equals(separator0000)) {

			SLF.raw("raw: ", line);
			// ACTION_UP
			blockEnd = true;
			pointId = 0;
		}

		return true;
	}

	public void sendClickEvent(int x, int y) {

	}
}

/*
 * Lines starting "0003" set x (0035), y (0036), the point id (0039) and the down state (0030:
 * positive for down, zero or below for up). Each separator0000 line sends one MotionEvent with the
 * point id as its source. The first down sets the down time, and sending an UP clears it; lines
 * matching neither pattern are ignored.
 */
package com.ralvaria.gc.parser;

import android.content.Context;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ralvaria.slf.SLF;

public class HcFt5x_tsEventParser extends AbstractEventParser {

	private String separator0003 = "-1";

	private String separator0000 = "-1";

	private long downTime = -1;

	private Point pos = new Point();

	private int action = MotionEvent.ACTION_CANCEL;

	private int pointId = 0;

	private boolean gaveTouch = false;

	public HcFt5x_tsEventParser(Context context, View.OnTouchListener listener) {

		super(ParserEnum.HC_FT5X, context, listener);
		
		separator0003 = "0003 ";
		separator0000 = "0000 0000 00000000";
	}
	
	@Override
	public boolean parseInternal(String line) throws Exception {
		
		if (line.startsWith(separator0003)) {

			SLF.raw("raw: ", line);
			gaveTouch = false;

			String dataType = line.substring(separator0003.length(), separator0003.length() + 4);
			int data = (int) Long.parseLong(line.substring(separator0003.length() + 5, separator0003.length() + 13), 16);

			if (dataType.equals("0035")) {

				pos.x = data;
				SLF.raw("received x:", data);
			}
			else if (dataType.equals("0036")) {

				pos.y = data;
				SLF.raw("received y:", data);
			}
			else if (dataType.equals("0039")) {

				pointId = data;
				SLF.raw("received point:", pointId);
			}
			else if (dataType.equals("0030")) {

				if (data > 0) {

					SLF.raw("ACTION_DOWN");
					action = MotionEvent.ACTION_DOWN;
					if (downTime == -1) {

						downTime = SystemClock.uptimeMillis();
					}
				} else {

					SLF.raw("ACTION_UP");
					action = MotionEvent.ACTION_UP;
				}
			}
		} else if (line.equals(separator0000)) {

			SLF.raw("raw: ", line);
			// No data line since the previous sync means the contact has gone, so this sync sends
			// ACTION_UP.
			if (gaveTouch) {

				action = MotionEvent.ACTION_UP;
			}

			long eventTime = SystemClock.uptimeMillis();

			// The field is replaced by the rotated point, which the next data lines then update.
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
		}
		
		return true;
	}
}

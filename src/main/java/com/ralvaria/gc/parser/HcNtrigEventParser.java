/*
 * Tracks up to 20 contact slots, each with its own position and action. A 0039 line selects the
 * slot, and a 002b line marks it down or, with value zero, lifts every slot up to the previous
 * highest id. A 002a line carries the packed position; if bit 31 is set it sends one MotionEvent
 * per slot from 0 to the highest id seen, then saves and resets that range. Slots start as
 * ACTION_DOWN, whose constant is 0.
 */
package com.ralvaria.gc.parser;

import android.content.Context;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ralvaria.slf.SLF;

public class HcNtrigEventParser extends AbstractEventParser {

	private String separator0003 = "-1";

	private static long SEND_FLAG = 1l << 31l;

	private long downTime = -1;

	/**
	 * One bit per slot with a contact down. The shared downTime ends only when the last one lifts.
	 */
	private int downSlots;

	private int pointId;

	private int maxPointId;

	private int prevMaxPointId;

	private Point[] posArray = new Point[20];

	private int[] action = new int[20];

	public HcNtrigEventParser(Context context, View.OnTouchListener listener) {

		super(ParserEnum.HC_NTRIG, context, listener);

		pointId = 0;
		maxPointId = 0;
		prevMaxPointId = 0;
		
		separator0003 = "0003 ";
		
		for (int i = 0; i < posArray.length; i++) {

			posArray[i] = new Point();
		}
	}

	@Override
	public boolean parseInternal(String line) throws Exception {

		// The slot comes from the id set by earlier lines, so a 002a line writes into the slot the
		// last 0039 selected.
		Point pos = posArray[pointId];
		if (pos == null) {

			pos = new Point();
			posArray[pointId] = pos;
		}

		boolean send = false;

		if (line.startsWith(separator0003)) {

			String dataType = line.substring(separator0003.length(), separator0003.length() + 4);
			String dataString = line.substring(separator0003.length() + 5, separator0003.length() + 13);
			long data = Long.parseLong(dataString, 16);

			if (dataType.equals("002a") == true) {

				send = false;
				if (data >= SEND_FLAG) {

					send = true;
					// For 0x80640032 the flag bit requests a send. After the mask, the upper 16
					// bits 0x64 = 100 give x 10 and the lower 0x32 = 50 give y 5.
					data = data & ((1 << 31) - 1);
				}

				// A position is only taken while its slot is down, so a lifted slot keeps its last
				// point.
				if (action[pointId] == MotionEvent.ACTION_DOWN) {

					pos.x = (int) (data / 65536) / 10;
					pos.y = (int) ((data % 65536)) / 10;

					SLF.raw("received x:", pos.x);
					SLF.raw("received y:", pos.y);
				}
			} else if (dataType.equals("0039") == true) {

				pointId = (int) data;
				maxPointId = Math.max(maxPointId, pointId);
				SLF.raw("received point:", data);
			} else if (dataType.equals("002b") == true) {

				if (dataString.equals("00000000") == true) {

					SLF.raw("ACTION_UP");
					maxPointId = prevMaxPointId;
					for (int myIndex = 0; myIndex <= maxPointId; myIndex++) {

						action[myIndex] = MotionEvent.ACTION_UP;
					}
				} else {

					SLF.raw("ACTION_DOWN");
					action[pointId] = MotionEvent.ACTION_DOWN;
					downSlots |= 1 << pointId;
					if (downTime == -1) {

						downTime = SystemClock.uptimeMillis();
					}
				}
			}
		}

		if (send == true) {

			for (int myIndex = 0; myIndex <= maxPointId; myIndex++) {

				long eventTime = SystemClock.uptimeMillis();
				
				Point normalized = normalizeScreenPosition(posArray[myIndex]);

				MotionEvent event = MotionEvent.obtain(downTime, eventTime, action[myIndex], normalized.x, normalized.y, 0);
				event.setSource(myIndex);

				if (action[myIndex] == MotionEvent.ACTION_UP) {

					downSlots &= ~(1 << myIndex);
					if (downSlots == 0) {

						downTime = -1;
					}
					pointId = 0;
				}

				if (listener != null) {

					SLF.raw("sending event:", event);
					listener.onTouch(null, event);
				}
			}

			prevMaxPointId = maxPointId;
			maxPointId = 0;
		}

		return true;
	}
}

/*
 * Tracks 20 contact slots: 002f selects a slot and 0035 and 0036 set its position. A 0039 line
 * marks the slot down for a value of zero or more and up for a negative one, and a negative 0030
 * also lifts it. On separator0000, each slot touched in the block is sent if it lifted or moved at
 * least minMove in x or y, so small jitter is dropped. Down state, a shared down time and the last
 * sent positions carry over between blocks; "---" ends parsing with EOFException.
 */
package com.ralvaria.gc.parser;

import android.content.Context;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.slf.SLF;

import java.io.EOFException;

public class IcsDefaultEventParser extends AbstractEventParser {

	private String separator0003 = "-1";

	private String separator0000 = "-1";

	private long downTime = -1;

	/**
	 * One bit per slot with a contact down. The shared downTime ends only when the last one lifts.
	 */
	private int downSlots = 0;

	private int pointId = 0;

	/**
	 * Lowest and highest slot seen in the current block. They are reset to 20 and 0 after each
	 * sync, so the send loop covers only touched slots.
	 */
	private int minPointId = 20;

	private int maxPointId = 0;

	private boolean touched = false;

	/**
	 * Set by the first 002f line; until then every block restarts at slot 0.
	 */
	private boolean sendsPoints = false;

	private Point[] posArray = new Point[20];

	private Point[] lastPosArray = new Point[20];

	private int[] action = new int[20];

	public IcsDefaultEventParser(Context context, View.OnTouchListener listener) {

		super(ParserEnum.ICS_DEFAULT, context, listener);

		for (int i = 0; i < posArray.length; i++) {

			posArray[i] = new Point();
			lastPosArray[i] = new Point();
		}

		separator0003 = "0003 ";
		separator0000 = "0000 0000 00000000";
	}

	@Override
	public boolean parseInternal(String line) throws Exception {

		Point pos = posArray[pointId];
		if (pos == null) {

			pos = new Point();
			posArray[pointId] = pos;
		}

		if (line.startsWith(separator0003)) {

			touched = true;

			String dataType = line.substring(separator0003.length(), separator0003.length() + 4);
			int data = (int) Long.parseLong(line.substring(separator0003.length() + 5, separator0003.length() + 13), 16);

			if (dataType.equals("0035")) {

				pos.x = data;
				SLF.raw("received x:", data);
			} else if (dataType.equals("0036")) {

				pos.y = data;
				SLF.raw("received y:", data);
			} else if (dataType.equals("002f")) {

				sendsPoints = true;
				pointId = data;
				SLF.raw("received point:", pointId);
			} else if (dataType.equals("0039")) {

				if (data >= 0) {

					SLF.raw("ACTION_DOWN");
					action[pointId] = MotionEvent.ACTION_DOWN;
					downSlots |= 1 << pointId;
					if (downTime == -1) {

						downTime = SystemClock.uptimeMillis();
					}
				} else {

					SLF.raw("ACTION_UP");
					action[pointId] = MotionEvent.ACTION_UP;
				}
			} else if (dataType.equals("0030")) {

				if (data < 0) {

					SLF.raw("Safeguard: ACTION_UP");
					action[pointId] = MotionEvent.ACTION_UP;
				}
			}

			minPointId = Math.min(minPointId, pointId);
			maxPointId = Math.max(maxPointId, pointId);
		} else if (line.equals(separator0000)) {

			if (touched) {

				// The threshold is a tenth of the gesture delta, capped at 4. A delta of 25 gives
				// 2 and 100 or more gives 4; below 10 it gives 0, so every touched slot is sent.
				int minMove = Math.min(4, PropertiesRepository.getInstance(getContext()).getGestureDelta() / 10);

				for (int myIndex = Math.min(minPointId, maxPointId); myIndex <= maxPointId; myIndex++) {

					if ((action[myIndex] == MotionEvent.ACTION_UP) || (Math.abs(lastPosArray[myIndex].x - posArray[myIndex].x) >= minMove) || (Math.abs(lastPosArray[myIndex].y - posArray[myIndex].y) >= minMove)) {

						lastPosArray[myIndex].x = posArray[myIndex].x;
						lastPosArray[myIndex].y = posArray[myIndex].y;

						long eventTime = SystemClock.uptimeMillis();
						
						Point normalized = normalizeScreenPosition(posArray[myIndex]);

						MotionEvent event = MotionEvent.obtain(downTime, eventTime, action[myIndex], normalized.x, normalized.y, 0);

						event.setSource(myIndex);

						// After an UP the slot goes back to ACTION_DOWN for its next contact. Its
						// last position becomes -1000, far from any real point, so that contact's
						// first block is always sent.
						if (action[myIndex] == MotionEvent.ACTION_UP) {

							downSlots &= ~(1 << myIndex);
							if (downSlots == 0) {

								downTime = -1;
							}
							action[myIndex] = MotionEvent.ACTION_DOWN;
							lastPosArray[myIndex].x = -1000;
							lastPosArray[myIndex].y = -1000;
						}

						if (listener != null) {

							SLF.raw("sending event:", event);
							listener.onTouch(null, event);
						}
					}
				}
			}

			if (sendsPoints == false) {

				pointId = 0;
			}

			touched = false;
			maxPointId = 0;
			minPointId = 20;
		} else if (line.equals("---")) {

			throw new EOFException();
		}

		return true;
	}
}

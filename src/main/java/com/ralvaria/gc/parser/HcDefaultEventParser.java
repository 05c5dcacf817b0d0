/*
 * Turns raw lines of the form "0003 <code> <8 hex digits>" into MotionEvents: data lines fill the
 * position, point id and down or up state, and a sync line sends one event with the point id in
 * its source field. A sync is separator0002, or separator0000 when nothing was sent since the last
 * data line. Deferred flags move the point id on or back to 0 at the next data line, or at the end
 * of the same call when down tracking is on.
 */
package com.ralvaria.gc.parser;

import android.content.Context;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ralvaria.slf.SLF;

import java.io.EOFException;
import java.util.Arrays;

public class HcDefaultEventParser extends AbstractEventParser {

	private String separator0003 = "-1";

	private String separator0002 = "-1";

	private String separator0000 = "-1";

	private String separator0003_002b = "0003 002b";

	private String separator0003_002a = "0003 002a";

	/**
	 * A value of -1 means no contact is down; the first ACTION_DOWN stamps the time and each sent
	 * ACTION_UP clears it.
	 */
	private long downTime = -1;

	private Point pos = new Point();

	private int action = MotionEvent.ACTION_CANCEL;

	private int pointId = 0;

	/**
	 * One flag per point id 0–19, all true at start so the first UP for each id is sent. Ids
	 * outside 0–19, such as the -1 of a lift, are not tracked and their events always go out.
	 */
	private boolean[] downArray = new boolean[20];

	private boolean trackDownEvents;

	/**
	 * True once an event went out and no new data line has come in since, so a second sync sends
	 * ACTION_UP. Lines with code 002a or 002b do not clear it.
	 */
	private boolean sentEvent = false;

	/**
	 * Set by the first 0039 line; from then on the point id is no longer advanced after each send.
	 */
	private boolean protocolSendsPoint = false;

	private boolean resetPointId = false;

	private boolean increasePointId = false;

	private boolean ignorePreasure = false;

	public HcDefaultEventParser(Context context, View.OnTouchListener listener) {

		super(ParserEnum.HC_DEFAULT, context, listener);

		Arrays.fill(downArray, true);

		separator0003 = "0003 ";
		separator0002 = "0000 0002 00000000";
		separator0000 = "0000 0000 00000000";
	}

	public void setTrackDownEvents(boolean trackDownEvents) {

		this.trackDownEvents = trackDownEvents;
	}

	public void setIgnorePreasure(boolean ignorePreasure) {

		this.ignorePreasure = ignorePreasure;
	}

	@Override
	public boolean parseInternal(String line) throws Exception {

		if (line.startsWith(separator0003)) {

			if ((line.startsWith(separator0003_002a) == false) && (line.startsWith(separator0003_002b) == false)) {

				sentEvent = false;
			}

			// Pending changes are applied before the line is read. The reset runs after the
			// increase, so it wins when both are set.
			if (increasePointId) {

				pointId++;
				increasePointId = false;
			}

			if (resetPointId) {

				pointId = 0;
				resetPointId = false;
			}

			// The code is the 4 characters after "0003 " and the value is the next 8 hex digits,
			// parsed as a long and cast so that ffffffff becomes -1; "0003 0035 000001f4" sets x
			// to 500.
			String dataType = line.substring(separator0003.length(), separator0003.length() + 4);
			int data = (int) Long.parseLong(line.substring(separator0003.length() + 5, separator0003.length() + 13), 16);

			if (dataType.equals("0035")) {

				pos.x = data;
				SLF.raw("received x:", data);
			} else if (dataType.equals("0036")) {

				pos.y = data;
				SLF.raw("received y:", data);
			} else if (dataType.equals("0039")) {

				pointId = data;
				protocolSendsPoint = true;
				SLF.raw("received point:", pointId);

				if (pointId < 0) {

					SLF.raw("Safeguard: ACTION_UP");
					action = MotionEvent.ACTION_UP;
				}
			} else if (dataType.equals("0030")) {

				if (ignorePreasure == false) {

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
			}
		} else if ((line.equals(separator0002)) || ((sentEvent == false) && (line.equals(separator0000)))) {

			if (sentEvent) {

				action = MotionEvent.ACTION_UP;
			}

			long eventTime = SystemClock.uptimeMillis();

			Point normalized = normalizeScreenPosition(pos);

			MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, normalized.x, normalized.y, 0);

			event.setSource(pointId);

			if (action == MotionEvent.ACTION_UP) {

				downTime = -1;
			}

			boolean send = true;
			// With down tracking on, an UP for an id in 0–19 whose flag is already false is
			// dropped, so each contact is released once. The flag then records whether this event
			// left the contact down.
			if (trackDownEvents && pointId >= 0 && pointId < downArray.length && downArray[pointId] == false && action == MotionEvent.ACTION_UP) {

				send = false;
			}

			if ((listener != null) && (send == true)) {

				SLF.raw("sending event:", event);
				listener.onTouch(null, event);
			}

			if (trackDownEvents && pointId >= 0 && pointId < downArray.length) {

				downArray[pointId] = action != MotionEvent.ACTION_UP;
			}

			if (protocolSendsPoint == false) {

				increasePointId = true;
			}

			sentEvent = true;
		} else if (line.equals("0001 014a 00000000")) {

			sentEvent = false;
			pointId = 0;
			SLF.raw("ACTION_UP");
			action = MotionEvent.ACTION_UP;
		} else if (line.equals("---")) {

			throw new EOFException();
		}

		// Any separator0000, sent or not, queues a point id reset and makes the next block start
		// as ACTION_DOWN.
		if (line.equals(separator0000)) {

			resetPointId = true;
			action = MotionEvent.ACTION_DOWN;
		}

		if (trackDownEvents) {

			if (increasePointId) {

				pointId++;
				increasePointId = false;
			}

			if (resetPointId) {

				pointId = 0;
				resetPointId = false;
			}
		}

		return true;
	}

	public void sendClickEvent(int x, int y) {

	}
}

package com.ralvaria.gc.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IcsDefaultEventParserTest {

	@Test
	public void fingerLeftOnTheScreenKeepsTheDownTimeWhenTheOtherLifts() throws Exception {
		final List<MotionEvent> events = new ArrayList<MotionEvent>();
		IcsDefaultEventParser parser = new IcsDefaultEventParser(RuntimeEnvironment.getApplication(), (v, event) -> events.add(event));
		// two fingers down in slots 0 and 1; then slot 0 lifts while slot 1 moves down
		for (String line : new String[] { "0003 002f 00000000", "0003 0039 0000000a", "0003 0035 00000064", "0003 0036 00000064",
				"0003 002f 00000001", "0003 0039 0000000b", "0003 0035 0000012c", "0003 0036 00000064", "0000 0000 00000000",
				"0003 002f 00000000", "0003 0039 ffffffff", "0003 002f 00000001", "0003 0036 000000c8", "0000 0000 00000000" }) {
			parser.parse(line);
		}

		// The last event is slot 1's move, sent after the up at index 2.
		assertEquals(4, events.size());
		assertEquals(MotionEvent.ACTION_UP, events.get(2).getAction());
		MotionEvent move = events.get(3);
		assertEquals(1, move.getSource());
		// Slot 1 went down at Y 0x64 (100). It is then moved to 0xc8, which is 200.
		assertEquals(200, (int) move.getY());
		// The move must carry the down time of the first event, not -1 and not a time taken when
		// slot 0 lifted.
		assertNotEquals(-1, move.getDownTime());
		assertEquals(events.get(0).getDownTime(), move.getDownTime());
	}
}

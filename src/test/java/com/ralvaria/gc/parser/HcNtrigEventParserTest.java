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
public class HcNtrigEventParserTest {

	@Test
	public void fingerLeftOnTheScreenKeepsTheDownTimeWhenTheOtherLifts() throws Exception {
		final List<MotionEvent> events = new ArrayList<MotionEvent>();
		HcNtrigEventParser parser = new HcNtrigEventParser(RuntimeEnvironment.getApplication(), (v, event) -> events.add(event));
		// ids 0 and 1 down and sent; then all are lifted and id 1 alone is reported again
		for (String line : new String[] { "0003 0039 00000000", "0003 002b 00000001", "0003 0039 00000001", "0003 002b 00000001",
				"0003 002a 83e803e8", "0003 002b 00000000", "0003 0039 00000001", "0003 002b 00000001", "0003 002a 83e807d0" }) {
			parser.parse(line);
		}

		// Four events in all: the one at index 2 is the lift of all ids, and the last is id 1
		// reported again on its own.
		assertEquals(4, events.size());
		assertEquals(MotionEvent.ACTION_UP, events.get(2).getAction());
		MotionEvent stillDown = events.get(3);
		// Source 1 is id 1, the id reported again after the lift.
		assertEquals(1, stillDown.getSource());
		assertEquals(MotionEvent.ACTION_DOWN, stillDown.getAction());
		// -1 would mean no down time was kept. The time must be the first down's, not restart when
		// id 1 is sent again.
		assertNotEquals(-1, stillDown.getDownTime());
		assertEquals(events.get(0).getDownTime(), stillDown.getDownTime());
	}
}

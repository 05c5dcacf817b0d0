package com.ralvaria.gc.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.MotionEvent;
import android.view.View;

import com.ralvaria.gc.util.PropertiesRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpenEventParserTest {

	@Test
	public void insertSwitchDetachesAndAttachesThePen() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PropertiesRepository prop = PropertiesRepository.getInstance(app);
		// The settings instance is shared across the app, so both flags are set first. Otherwise
		// the result would depend on what ran before.
		prop.setSpenDetached(app, false);
		prop.setPauseGestures(app, false);
		// A null listener is passed because these switch lines are expected only to change the
		// settings.
		SpenEventParser parser = new SpenEventParser(app, null);

		// Value 0 on this switch marks the pen as taken out.
		parser.parse("0005 000e 00000000");
		assertTrue(prop.isSpenDetached());

		// attaching runs in low profile: gestures pause until the pen is taken out again
		parser.parse("0005 000e 00000001");
		assertFalse(prop.isSpenDetached());
		assertTrue(prop.getPauseGestures());

		// A different switch code, also with value 0, detaches the pen and ends the pause.
		parser.parse("0005 0013 00000000");
		assertTrue(prop.isSpenDetached());
		assertFalse(prop.getPauseGestures());
	}

	@Test
	public void strokeWithTheButtonHeldIsSentAsStylusDownsAndAnUp() throws Exception {
		final List<MotionEvent> events = new ArrayList<MotionEvent>();
		SpenEventParser parser = new SpenEventParser(RuntimeEnvironment.getApplication(), new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				events.add(event);
				return true;
			}
		});
		// X is 0x64 (100). Y starts at 0xc8 (200) and moves to 0x12c (300) while the button line
		// stays at 1.
		for (String line : new String[] { "0001 0140 00000001", "0003 0000 00000064", "0003 0001 000000c8", "0000 0000 00000000",
				"0001 014b 00000001", "0001 014a 00000001", "0000 0000 00000000", "0003 0001 0000012c", "0000 0000 00000000",
				"0001 014a 00000000", "0000 0000 00000000", "0000 0000 00000000" }) {
			parser.parse(line);
		}

		// Three events: a down at Y 200, another down after the move to 300, and an up when the
		// touch line drops to 0. The trailing sync adds nothing.
		assertEquals(3, events.size());
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP };
		int[] ys = { 200, 300, 300 };
		for (int i = 0; i < 3; i++) {
			assertEquals(actions[i], events.get(i).getAction());
			assertEquals(ys[i], (int) events.get(i).getY());
			assertEquals(100, (int) events.get(i).getX());
			// The button is never released in these lines, so every event, the up included,
			// carries meta state 1.
			assertEquals(1, events.get(i).getMetaState());
			// Only checks that some source is set, not its value.
			assertTrue(events.get(i).getSource() > 0);
		}
	}
}

package com.ralvaria.gc.gesture;

import static com.ralvaria.Fixtures.clearStatic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.MotionEvent;

import com.ralvaria.gc.MotionEventHandler;
import com.ralvaria.gc.gesture.ContinuousGestureRecognizer.Pattern;
import com.ralvaria.gc.gesture.ContinuousGestureRecognizer.Pt;
import com.ralvaria.gc.gesture.ContinuousGestureRecognizer.Template;
import com.ralvaria.gc.launch.ActionEnum;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchExecutor;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gc.parser.TouchParserContext;
import com.ralvaria.gc.util.PropertiesRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContinuousGestureRecognizerTest {

	/**
	 * A getevent listing of one touchscreen. 002f is ABS_MT_SLOT (0–9); 0035 and 0036 are the X
	 * and Y positions, with max 319 and 469.
	 */
	private static final String LISTING = "add device 1: /dev/input/event4\n"
			+ "  name:     \"sec_touchscreen\"\n"
			+ "  events:\n"
			+ "    ABS (0003): 002f  : value 0, min 0, max 9, fuzz 0, flat 0, resolution 0\n"
			+ "                0035  : value 0, min 0, max 319, fuzz 0, flat 0, resolution 0\n"
			+ "                0036  : value 0, min 0, max 469, fuzz 0, flat 0, resolution 0\n"
			+ "---\n";

	/**
	 * A graphical gesture saved with an L template runs its action when an L is drawn at another
	 * size and place, and not when a straight line is drawn.
	 */
	@Test
	public void drawnShapeRunsTheGraphicalGestureWithTheSameTemplate() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		clearStatic(GestureRepository.class, "instance");
		// A zeroed last gesture time keeps the throttle from dropping the first drawing.
		Field last = LaunchExecutor.class.getDeclaredField("lastGestureTime");
		last.setAccessible(true);
		last.setLong(null, 0);

		// Parser and calibration come from the listing above, so the handler maps the events as
		// sec_touchscreen's.
		TouchParserContext.listDevices(new DataInputStream(new ByteArrayInputStream(LISTING.getBytes())));
		TouchParserContext.chooseParser(app, null);
		PropertiesRepository.getInstance(app).initCalibration(app, "sec_touchscreen", TouchParserContext.getDeviceProperties("sec_touchscreen"));

		CustomGesture gesture = new CustomGesture();
		// The L template: from (0,0) down to (0,10), then right to (6,10), at scale 4 from
		// 200,300.
		gesture.setGraphicalGestureTemplate(new Template(null, shape(200, 300, 4, 0, 0, 0, 10, 6, 10)));
		Launch home = new Launch(LaunchTypeEnum.ACTION);
		home.setAction(ActionEnum.HOME);
		gesture.setLaunch(home);
		GestureRepository.getInstance(app).saveCustomGesture(app, gesture);

		// A straight line at another size and place, which must run nothing.
		draw(app, shape(60, 60, 1, 0, 0, 0, 30));
		// The clock moves between the two drawings, and the gesture throttle goes by that clock.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		// The same L at scale 1 from 60,60, which must run HOME.
		draw(app, shape(60, 60, 1, 0, 0, 0, 30, 18, 30));

		Intent started = shadowOf(app).getNextStartedActivity();
		assertTrue(started.hasCategory(Intent.CATEGORY_HOME));
		// Only one activity was started, so the straight line ran nothing.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/**
	 * Strokes are the parts between nulls, and a template matches only as many strokes.
	 */
	@Test
	public void strokeCountMustAgree() {
		List<Pt> twoFingers = shape(100, 100, 10, 0, 0, 0, 30);
		// A null ends the first finger's stroke.
		twoFingers.add(null);
		twoFingers.addAll(shape(250, 100, 10, 0, 0, 0, 30));
		Template template = new Template("", twoFingers);
		ContinuousGestureRecognizer recognizer = new ContinuousGestureRecognizer(Collections.singletonList(new Pattern(template, null)));

		assertEquals(2, template.getTouchPointCount());
		List<Pt> smaller = new ArrayList<>();
		for (Pt pt : twoFingers) {
			// Only the size changes. The nulls are kept, so it stays two strokes.
			smaller.add(pt == null ? null : new Pt(pt.x / 2, pt.y / 2));
		}
		assertEquals(100, recognizer.recognize(smaller).get(0).getProbabilityPercent());
		// One stroke against the two-stroke template stays below 100.
		assertTrue(recognizer.recognize(shape(100, 100, 10, 0, 0, 0, 30)).get(0).getProbabilityPercent() < 100);
	}

	/**
	 * The polyline through the given corners (units of 10 points, times scale, from x,y), with a
	 * point every 10 units.
	 */
	private static List<Pt> shape(int x, int y, int scale, int... corners) {
		// The first point is x,y itself, so corners must start at 0,0. Corners must also have even
		// length, or corners[i + 1] goes out of bounds.
		List<Pt> pts = new ArrayList<>(Arrays.asList(new Pt(x, y)));
		for (int i = 2; i < corners.length; i += 2) {
			int dx = corners[i] - corners[i - 2];
			int dy = corners[i + 1] - corners[i - 1];
			// Each segment gets max(|dx|,|dy|) points. For example, 60, 60, 1, 0,0, 0,30, 18,30
			// gives 1 + 30 + 18 = 49 points: from (60,60) down to (60,360), then right to
			// (240,360).
			int steps = Math.max(Math.abs(dx), Math.abs(dy));
			for (int s = 1; s <= steps; s++) {
				// Multiplying before dividing lands each step on a whole unit. On a diagonal, the
				// shorter axis rounds toward zero.
				pts.add(new Pt(x + scale * 10 * (corners[i - 2] + dx * s / steps), y + scale * 10 * (corners[i - 1] + dy * s / steps)));
			}
		}
		return pts;
	}

	/**
	 * Sends the points as one finger's events, as the parsers do, to a new MotionEventHandler,
	 * and returns once it has evaluated the release.
	 */
	private static void draw(Application app, List<Pt> pts) throws Exception {
		MotionEventHandler handler = new MotionEventHandler(app);
		handler.start();
		GraphicalGesturePathStack path = (GraphicalGesturePathStack) handler.getGraphicalGesturePathListener();
		// Runs one pass more than there are points. Every point is sent as ACTION_DOWN, and the
		// extra pass repeats the last point as ACTION_UP to end the stroke.
		for (int i = 0; i <= pts.size(); i++) {
			Pt pt = pts.get(Math.min(i, pts.size() - 1));
			MotionEvent event = MotionEvent.obtain(0, i, i < pts.size() ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, pt.x, pt.y, 0);
			event.setSource(0);
			handler.onTouch(null, event);
		}
		// The handler drops the drawn path when it starts matching it.
		for (int i = 0; i < 100 && path.getLastGesturePath() != null; i++) {
			Thread.sleep(20);
		}
		assertNull(path.getLastGesturePath());
		handler.quit();
		// The bounded join keeps a handler that does not quit from hanging the test.
		handler.join(5000);
	}
}

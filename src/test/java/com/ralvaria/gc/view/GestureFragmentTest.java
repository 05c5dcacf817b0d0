package com.ralvaria.gc.view;

import static com.ralvaria.Fixtures.clearStatic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvaria.gc.gesture.Gesture;
import com.ralvaria.gc.gesture.GestureRepository;
import com.ralvaria.gclib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GestureFragmentTest {

	private GestureActivity activity;

	@Before
	public void start() throws Exception {
		// Robolectric keeps the repository singleton across tests: load it again from the prefs.
		reloadRepository();
		// visible() attaches the window so the list lays out its rows; getChildAt(0) depends on
		// that.
		activity = Robolectric.buildActivity(GestureActivity.class).setup().visible().get();
		// Runs the work posted to the main looper, so the list is filled before each test starts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Clearing the singleton makes the next getInstance build a new repository, so later checks
	 * see only what was saved.
	 */
	private static void reloadRepository() throws Exception {
		clearStatic(GestureRepository.class, "instance");
	}

	private ListView list() {
		return (ListView) activity.findViewById(R.id.gesture_list);
	}

	private List<String> names() {
		List<String> names = new ArrayList<String>();
		for (Gesture g : GestureRepository.getInstance(activity).getCustomGestures(activity)) {
			names.add(g.getActionName(activity).toString());
		}
		return names;
	}

	@Test
	public void listsTheDefaultGestures() {
		// Seven default gestures. names() must follow the same order as the rows for the first-row
		// check to hold.
		assertEquals(7, list().getAdapter().getCount());
		TextView name = (TextView) list().getChildAt(0).findViewById(R.id.textViewGestureName);
		assertEquals(names().get(0), name.getText().toString());
	}

	@Test
	public void swipedGestureStaysRemovedAfterReload() throws Exception {
		List<String> before = names();
		ListView list = list();
		View row = list.getChildAt(0);
		// Every event is at the vertical middle of row 0, so the whole swipe stays on that row.
		float y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		// A horizontal swipe from x=5 to x=305: ten moves of 30 px, 10 ms apart, then up at 110
		// ms.
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, y, 0));
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE, 5 + i * 30, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(down, down + 110, MotionEvent.ACTION_UP, 305, y, 0));
		// the undo row times out, then the row collapses and the gesture is removed
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

		reloadRepository();
		// subList(1, 7) is the defaults without the first, still in their order.
		assertEquals(before.subList(1, 7), names());
	}

	@Test
	public void checkBoxDisablesGestureAndSaves() throws Exception {
		// The assertion expects the first default gesture to start enabled; the click turns it
		// off.
		list().getChildAt(0).findViewById(R.id.checkBoxGesture).performClick();

		reloadRepository();
		assertFalse(GestureRepository.getInstance(activity).getCustomGestures(activity).get(0).isEnabled());
	}

	@Test
	public void addButtonOpensEditorAndSaveAddsGesture() {
		activity.findViewById(R.id.add_gesture_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof EditGestureFragment);

		shadowOf(activity).clickMenuItem(R.id.action_save);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.getFragmentManager().findFragmentById(R.id.container) instanceof GestureFragment);
		// 8 is the 7 defaults plus the gesture saved from the untouched editor.
		assertEquals(8, list().getAdapter().getCount());
	}
}

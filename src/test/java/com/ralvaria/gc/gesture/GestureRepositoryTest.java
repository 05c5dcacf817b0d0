package com.ralvaria.gc.gesture;

import static com.ralvaria.Fixtures.clearStatic;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GestureRepositoryTest {

	@Test
	public void disabledGestureIsReloadedDisabled() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		dropRepository();
		GestureRepository repository = GestureRepository.getInstance(app);
		// The test needs at least two stored custom gestures.
		Gesture first = repository.getCustomGestures(app).get(0);
		first.setEnabled(false);
		repository.saveCustomGesture(app, first);

		// Dropped again, so the list comes from the preferences and not from the object just
		// changed.
		dropRepository();
		List<Gesture> reloaded = GestureRepository.getInstance(app).getCustomGestures(app);
		assertFalse(reloaded.get(0).isEnabled());
		// The second gesture keeps its state, so the save touched only the first.
		assertTrue(reloaded.get(1).isEnabled());
	}

	/**
	 * The repository is a process-wide singleton that loads once; dropping it makes the next
	 * getInstance load from the preferences.
	 */
	private static void dropRepository() throws Exception {
		clearStatic(GestureRepository.class, "instance");
	}
}

package com.ralvaria.gc.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.ralvaria.gc.util.ActivityResultReceiver;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CreateShortcutActivityTest {

	/** The picker is started once; its shortcut reaches the receiver and the activity closes. */
	@Test
	public void pickedShortcutReachesTheReceiverAndThePickerIsNotStartedAgain() {
		// started from an activity, as from the launchpad settings
		Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
		final List<Intent> received = new ArrayList<Intent>();
		Intent picker = new Intent(Intent.ACTION_CREATE_SHORTCUT).setClassName("com.example.contacts",
				"com.example.contacts.Shortcut");
		CreateShortcutActivity.createShortcut(settings, new ActivityResultReceiver() {
			public int getActivityResultId() {
				return 111000;
			}

			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				received.add(data);
			}
		}, picker);
		// Built from the intent that settings started for a result, as the platform would launch
		// it.
		ActivityController<CreateShortcutActivity> controller = Robolectric.buildActivity(
				CreateShortcutActivity.class, shadowOf(settings).getNextStartedActivityForResult().intent).setup();
		ShadowActivity activity = shadowOf(controller.get());
		// On its first start the activity must launch exactly the picker intent it was given.
		assertEquals(picker, activity.getNextStartedActivityForResult().intent);

		// Paused and stopped as when the picker covers it. The result then arrives before the
		// activity comes back.
		controller.pause().stop();
		Intent shortcut = new Intent().putExtra(Intent.EXTRA_SHORTCUT_NAME, "Mum");
		activity.receiveResult(picker, Activity.RESULT_OK, shortcut);
		// Restarting and resuming must not start the picker a second time.
		controller.restart().resume();

		assertNull(activity.getNextStartedActivityForResult());
		// The receiver gets the shortcut exactly once, and the activity then finishes.
		assertEquals(1, received.size());
		assertTrue(controller.get().isFinishing());
	}
}

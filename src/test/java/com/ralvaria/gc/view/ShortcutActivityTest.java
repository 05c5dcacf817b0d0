package com.ralvaria.gc.view;

import static com.ralvaria.Fixtures.clickItem;
import static com.ralvaria.Fixtures.log;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.ralvaria.gc.BackgroundService;
import com.ralvaria.gc.launch.ActionEnum;
import com.ralvaria.gc.launch.ActionGroupEnum;
import com.ralvaria.gc.setup.RootAvailableTask;
import com.ralvaria.gclib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class ShortcutActivityTest {

	/** Rotated while the dialog is open: one dialog, still at the actions, and its pick is returned. */
	@Test
	public void rotatedDialogStillReturnsTheShortcut() {
		// recreate() destroys the activity and rebuilds it from its saved state, as a rotation
		// does.
		ShortcutActivity activity = Robolectric.buildActivity(ShortcutActivity.class,
				new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().recreate().get();
		shadowOf(Looper.getMainLooper()).idle();

		// Only one fragment: the restored dialog must not be joined by a second one.
		assertEquals(1, activity.getFragmentManager().getFragments().size());
		pickBack(activity);

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
	}

	@Test
	public void backShortcutSendsBackThroughRoot() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		ShortcutActivity activity = Robolectric.buildActivity(ShortcutActivity.class,
				new Intent(Intent.ACTION_CREATE_SHORTCUT)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		// the dialog opens at the action groups: Lite, then Back
		pickBack(activity);

		assertTrue(activity.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		// The launcher starts this intent; it has to name ActionActivity.
		Intent shortcut = shadowOf(activity).getResultIntent().getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals(ActionActivity.class.getName(), shortcut.getComponent().getClassName());

		// Root as the app checks it, against the su stand-in; the shortcut runs while the service runs.
		new RootAvailableTask(app, false, null).executeOnExecutor(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(RootAvailableTask.isSuAvailable());
		// Only lines logged after this point are searched.
		int logStart = log().length();
		BackgroundService.start(app);
		ServiceController<BackgroundService> service = Robolectric.buildService(BackgroundService.class,
				shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		try {
			Robolectric.buildActivity(ActionActivity.class, shortcut).setup();
			String log = "";
			// Polls every 100 ms, for up to 50 × 100 ms = 5 s, until the back keycode line
			// appears.
			for (int i = 0; i < 50 && !log.contains("RemoteContext: keycode 4"); i++) {
				Thread.sleep(100);
				log = log().substring(logStart);
			}
			// The log is the failure message, so a failing run shows what was logged.
			assertTrue(log, log.contains("RemoteContext: keycode 4"));
		} finally {
			// The service is destroyed even when the assertion fails.
			service.destroy();
		}
	}

	/** In the open dialog, Lite and then Back. */
	private static void pickBack(ShortcutActivity activity) {
		// The tag must match the one the activity shows the dialog under.
		DialogFragment dialog = (DialogFragment) activity.getFragmentManager()
				.findFragmentByTag("addLaunchDialogFragment");
		ListView list = (ListView) dialog.getView().findViewById(R.id.list);
		clickItem(list, ActionGroupEnum.LITE);
		clickItem(list, ActionEnum.BACK);
		// Runs the work the picks posted: setting the result and finishing.
		shadowOf(Looper.getMainLooper()).idle();
	}
}

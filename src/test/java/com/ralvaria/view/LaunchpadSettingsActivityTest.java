package com.ralvaria.view;

import static com.ralvaria.Fixtures.clickPreference;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.ralvaria.folder.FolderManager;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchPropertiesListener;
import com.ralvaria.gc.launch.LaunchPropertyKey;
import com.ralvaria.gc.launch.LaunchTypeEnum;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LaunchpadSettingsActivityTest {

	/**
	 * Sets the static listener the activity gets its launch from. null removes it, as in a fresh
	 * process.
	 */
	private static void listen(final Launch launchpad) {
		LaunchpadSettingsActivity.setLaunchPropertiesListener(launchpad == null ? null : new LaunchPropertiesListener() {
			// Left empty: the test reads the launch directly.
			public void onChange(Launch launch) {
			}

			public Launch getLaunch() {
				return launchpad;
			}
		});
	}

	/** After a rotation the one settings screen still edits the launchpad. */
	@Test
	public void rotatedSettingsStillEditTheLaunchpad() {
		Launch launchpad = new Launch(LaunchTypeEnum.LAUNCHPAD);
		listen(launchpad);
		ActivityController<LaunchpadSettingsActivity> controller = Robolectric.buildActivity(
				LaunchpadSettingsActivity.class, new Intent("com.ralvaria.LaunchpadSettings")).setup();

		// recreate() rebuilds the activity from its saved state, as a rotation does.
		Activity activity = controller.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();

		// Only one fragment: the restore must not add a second settings screen.
		assertEquals(1, activity.getFragmentManager().getFragments().size());
		LaunchpadPreferencesFragment settings = (LaunchpadPreferencesFragment) activity.getFragmentManager()
				.getFragments().get(0);
		// Read before the click, so the check holds whatever the default is.
		boolean labels = launchpad.getProperty(LaunchPropertyKey.LP_SHOW_LABELS);
		clickPreference(settings.getPreferenceScreen(), "keyShowLabel");
		assertEquals(!labels, launchpad.getProperty(LaunchPropertyKey.LP_SHOW_LABELS));
	}

	/** Restored after the app's process ended, with the launch they edited gone: the screens close. */
	@Test
	public void screensRestoredWithoutTheirLaunchpadClose() {
		// Gives the FolderManager screen a folder to show.
		FolderManager.add(RuntimeEnvironment.getApplication(), "Work");
		for (String action : new String[] {"com.ralvaria.LaunchpadSettings", "com.ralvaria.FolderManager"}) {
			listen(new Launch(LaunchTypeEnum.LAUNCHPAD));
			Intent intent = new Intent(action);
			Bundle state = new Bundle();
			// The first instance has a launch and saves its state into the bundle.
			Robolectric.buildActivity(LaunchpadSettingsActivity.class, intent).setup().saveInstanceState(state);
			listen(null);

			// setup(state) restores from the bundle with no listener set.
			Activity activity = Robolectric.buildActivity(LaunchpadSettingsActivity.class, intent).setup(state).get();

			// The action names the screen that failed to close.
			assertTrue(action, activity.isFinishing());
		}
	}
}

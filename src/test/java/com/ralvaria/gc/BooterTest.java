package com.ralvaria.gc;

import static com.ralvaria.Fixtures.clearStatic;
import static com.ralvaria.Fixtures.clickPreference;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;

import com.ralvaria.gc.setup.RootAvailableTask;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gc.view.GestureActivity;
import com.ralvaria.gclib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class BooterTest {

	/** "Start on boot" ticked in Settings: BOOT_COMPLETED starts the service; unticked: it does not. */
	@Test
	public void bootStartsTheServiceOnlyWithStartOnBootTicked() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// the repository keeps the settings in memory across tests
		clearStatic(PropertiesRepository.class, "instance");
		// root found and setup done: GestureActivity.onStart starts the service at once, not later
		// from a background check that could end during the boot below
		Field firstTime = GestureActivity.class.getDeclaredField("firstTime");
		firstTime.setAccessible(true);
		boolean wasFirstTime = firstTime.getBoolean(null);
		firstTime.setBoolean(null, false);
		new RootAvailableTask(app, false, null).executeOnExecutor(Runnable::run);
		try {
			GestureActivity activity = Robolectric.buildActivity(GestureActivity.class).setup().visible().get();
			shadowOf(activity).clickMenuItem(R.id.action_settings);
			shadowOf(Looper.getMainLooper()).idle();
			PreferenceScreen screen = ((PreferenceFragment) activity.getFragmentManager()
					.findFragmentById(R.id.container)).getPreferenceScreen();
			shadowOf(app).clearStartedServices();

			clickPreference(screen, "keyStartOnBoot");
			boot(app);
			Intent started = shadowOf(app).getNextStartedService();
			assertNotNull(started);
			assertEquals(BackgroundService.class.getName(), started.getComponent().getClassName());

			clickPreference(screen, "keyStartOnBoot");
			boot(app);
			assertNull(shadowOf(app).getNextStartedService());
		} finally {
			firstTime.setBoolean(null, wasFirstTime);
			clearStatic(PropertiesRepository.class, "instance");
		}
	}

	/** The system's broadcast after boot, to the manifest's receivers. */
	private static void boot(Application app) {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
	}
}

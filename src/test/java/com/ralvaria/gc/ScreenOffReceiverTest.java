package com.ralvaria.gc;

import static com.ralvaria.Fixtures.log;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ralvaria.gc.launch.LaunchExecutor;
import com.ralvaria.gc.setup.RootAvailableTask;
import com.ralvaria.gc.util.PropertiesRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class ScreenOffReceiverTest {

	/** Touch input disabled (touches consumed); screen off, through the service's receiver, resumes it. */
	@Test
	public void screenOffStopsConsumingTouches() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// the repository keeps its state in memory across tests (screen off leaves it locked)
		Field instance = PropertiesRepository.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// root as the app checks it, against the su stand-in
		new RootAvailableTask(app, false, null).executeOnExecutor(Runnable::run);
		LaunchExecutor.disableTouch(app, true);

		BackgroundService.start(app);
		ServiceController<BackgroundService> service = Robolectric.buildService(BackgroundService.class,
				shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		try {
			int logStart = log().length();
			app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
			shadowOf(Looper.getMainLooper()).idle();

			String log = "";
			for (int i = 0; i < 50 && !log.contains("RemoteContext: pauseEvents 0"); i++) {
				Thread.sleep(100);
				log = log().substring(logStart);
			}
			assertTrue(log, log.contains("RemoteContext: pauseEvents 0"));
		} finally {
			service.destroy();
			instance.set(null, null);
		}
	}
}

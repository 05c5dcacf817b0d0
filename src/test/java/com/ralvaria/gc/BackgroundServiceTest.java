package com.ralvaria.gc;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.ralvaria.gc.setup.SetupTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class BackgroundServiceTest {

	@Test
	public void secondStartStopsTheTouchThreadsOfTheFirst() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		new SetupTask(app, false, null).doInBackground();
		// two starts before the service runs, e.g. from the screen and from the boot receiver
		BackgroundService.start(app);
		BackgroundService.start(app);
		ServiceController<BackgroundService> service = Robolectric.buildService(BackgroundService.class,
				shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		Thread handler = thread(service.get(), "motionEventHandler");
		Thread observer = thread(service.get(), "touchObserverThread");
		try {
			service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
			handler.join(3000);
			observer.join(3000);
			assertFalse(handler.isAlive());
			assertFalse(observer.isAlive());
		} finally {
			service.destroy();
		}
	}

	private static Thread thread(BackgroundService service, String name) throws Exception {
		Field field = BackgroundService.class.getDeclaredField(name);
		field.setAccessible(true);
		return (Thread) field.get(service);
	}
}

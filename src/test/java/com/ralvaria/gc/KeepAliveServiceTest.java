package com.ralvaria.gc;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class KeepAliveServiceTest {

	@Test
	public void createReturnsToTheMainThreadWhileTheServiceKeepsRunning() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		KeepAliveService.start(app);
		// should create keep the main thread, stop ends it after 3 s and the test fails, not hangs
		Thread stopper = new Thread(() -> {
			try {
				Thread.sleep(3000);
				KeepAliveService.stop(app);
			} catch (InterruptedException e) {
				// created in time
			}
		});
		stopper.start();

		long started = System.currentTimeMillis();
		ServiceController<KeepAliveService> service = Robolectric.buildService(KeepAliveService.class,
				shadowOf(app).getNextStartedService()).create();
		// Interrupted before its 3 s sleep ends, the stopper never stops the service, so isRunning
		// below reflects what create left running.
		stopper.interrupt();
		stopper.join();
		// Under 2 s means create returned by itself and was not freed by the stopper's stop at 3
		// s.
		assertTrue(System.currentTimeMillis() - started < 2000);
		assertTrue(KeepAliveService.isRunning());

		KeepAliveService.stop(app);
		service.destroy();
	}
}

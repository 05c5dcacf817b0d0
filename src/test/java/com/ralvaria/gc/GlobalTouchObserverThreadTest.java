package com.ralvaria.gc;

import static com.ralvaria.Fixtures.log;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.ralvaria.gc.setup.SetupTask;
import com.ralvaria.gc.util.PropertiesRepository;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GlobalTouchObserverThreadTest {

	@Test
	public void replayedThreeFingerSwipeDownSendsBack() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PropertiesRepository.getInstance(app).setOverrideMultitouchDevice(app, false);
		// the gesture throttle keeps the time of the last gesture, also from other tests
		ShadowSystemClock.advanceBy(Duration.ofHours(1));
		new SetupTask(app, false, null).doInBackground();
		// three fingers on the stand-in touchscreen (slots, screen pixels), down 200 px, lifted
		StringBuilder events = new StringBuilder();
		for (int y = 100; y <= 300; y += 50) {
			for (int slot = 0; slot < 3; slot++) {
				events.append(line(3, 0x2f, slot));
				if (y == 100) {
					events.append(line(3, 0x39, 10 + slot)).append(line(3, 0x35, 100 + 60 * slot));
				}
				events.append(line(3, 0x36, y));
			}
			events.append(line(0, 0, 0));
		}
		for (int slot = 0; slot < 3; slot++) {
			events.append(line(3, 0x2f, slot)).append(line(3, 0x39, -1));
		}
		events.append(line(0, 0, 0));
		Files.write(new File(app.getFilesDir(), "gmdgetevent.events").toPath(), events.toString().getBytes());
		int logStart = log().length();

		BackgroundService.start(app);
		ServiceController<BackgroundService> service = Robolectric.buildService(BackgroundService.class,
				shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		try {
			String log = "";
			for (int i = 0; i < 100 && !log.contains("RemoteContext: keycode 4"); i++) {
				Thread.sleep(100);
				log = log().substring(logStart);
			}
			assertTrue(log, log.contains("RemoteContext: keycode 4"));
		} finally {
			service.destroy();
		}
		// quit has stopped the reader
		assertFalse(ProcessHandle.current().descendants()
				.anyMatch(p -> p.info().commandLine().orElse("").contains("gmdgetevent")));
	}

	private static String line(int type, int code, int value) {
		return String.format("%04x %04x %08x\n", type, code, value);
	}
}

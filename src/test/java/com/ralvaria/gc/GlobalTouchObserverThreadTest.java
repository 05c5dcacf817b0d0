package com.ralvaria.gc;

import static com.ralvaria.Fixtures.clearStatic;
import static com.ralvaria.Fixtures.log;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.ralvaria.gc.gesture.CustomGesture;
import com.ralvaria.gc.gesture.GestureRepository;
import com.ralvaria.gc.launch.ActionEnum;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;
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
		String log = replay(events.toString(), "RemoteContext: keycode 4");
		assertTrue(log, log.contains("RemoteContext: keycode 4"));
		// quit has stopped the reader
		assertFalse(ProcessHandle.current().descendants()
				.anyMatch(p -> p.info().commandLine().orElse("").contains("gmdgetevent")));
	}

	@Test
	public void fiveFingerTurnAroundARestingFingerTurnsTheScreenOff() throws Exception {
		dropRepository();
		// Screen Off, a default: five fingers counter-clockwise; here the middle finger rests
		assertTrue(replay(turn(-1.0), "RemoteContext: keycode 26").contains("RemoteContext: keycode 26"));
	}

	@Test
	public void clockwiseTurnAcrossTheLeftSideRunsAClockwiseGesture() throws Exception {
		CustomGesture clockwise = new CustomGesture();
		clockwise.parse("CW", false);
		clockwise.setPointCount(5);
		Launch back = new Launch(LaunchTypeEnum.ACTION);
		back.setAction(ActionEnum.BACK);
		clockwise.setLaunch(back);
		Application app = RuntimeEnvironment.getApplication();
		dropRepository();
		GestureRepository.getInstance(app).saveCustomGesture(app, clockwise);
		// the left finger starts just below the middle and turns up across it
		assertTrue(replay(turn(1.0), "RemoteContext: keycode 4").contains("RemoteContext: keycode 4"));
	}

	@Test
	public void drawnGestureRunsBesideAGestureSavedWithoutPath() throws Exception {
		CustomGesture drawn = new CustomGesture();
		drawn.parse("*100,100;100,350;300,350", false);
		Launch back = new Launch(LaunchTypeEnum.ACTION);
		back.setAction(ActionEnum.BACK);
		drawn.setLaunch(back);
		Application app = RuntimeEnvironment.getApplication();
		dropRepository();
		GestureRepository.getInstance(app).saveCustomGesture(app, new CustomGesture());
		GestureRepository.getInstance(app).saveCustomGesture(app, drawn);
		// one finger draws the same L: down 250 px, right 200 px, lifted
		StringBuilder events = new StringBuilder(line(3, 0x2f, 0)).append(line(3, 0x39, 10));
		for (int i = 0; i <= 18; i++) {
			events.append(line(3, 0x35, i < 10 ? 100 : 100 + 25 * (i - 10)));
			events.append(line(3, 0x36, i < 10 ? 100 + 25 * i : 350)).append(line(0, 0, 0));
		}
		events.append(line(3, 0x39, -1)).append(line(0, 0, 0));
		assertTrue(replay(events.toString(), "RemoteContext: keycode 4").contains("RemoteContext: keycode 4"));
	}

	/**
	 * Five fingers: the middle one rests, four around it (radius 120, the first on the left at
	 * 3 rad, y downwards) turn by the given angle in steps of 0.1 rad, then all are lifted.
	 */
	private static String turn(double by) {
		StringBuilder events = new StringBuilder();
		int steps = (int) Math.round(Math.abs(by) * 10);
		for (int step = 0; step <= steps; step++) {
			for (int slot = 0; slot < 5; slot++) {
				if (step > 0 && slot == 4) {
					continue;
				}
				double angle = 3.0 + slot * Math.PI / 2 + by * step / steps;
				int radius = slot == 4 ? 0 : 120;
				events.append(line(3, 0x2f, slot));
				if (step == 0) {
					events.append(line(3, 0x39, 10 + slot));
				}
				events.append(line(3, 0x35, (int) Math.round(160 + radius * Math.cos(angle))));
				events.append(line(3, 0x36, (int) Math.round(235 + radius * Math.sin(angle))));
			}
			events.append(line(0, 0, 0));
		}
		for (int slot = 0; slot < 5; slot++) {
			events.append(line(3, 0x2f, slot)).append(line(3, 0x39, -1));
		}
		return events.append(line(0, 0, 0)).toString();
	}

	/**
	 * Replays the events on the stand-in touchscreen with the service running, and returns the
	 * command log once it shows the command, or after ten seconds.
	 */
	private static String replay(String events, String command) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PropertiesRepository.getInstance(app).setOverrideMultitouchDevice(app, false);
		// the gesture throttle keeps the time of the last gesture, also from other tests
		ShadowSystemClock.advanceBy(Duration.ofHours(1));
		new SetupTask(app, false, null).doInBackground();
		Files.write(new File(app.getFilesDir(), "gmdgetevent.events").toPath(), events.getBytes());
		int logStart = log().length();

		BackgroundService.start(app);
		ServiceController<BackgroundService> service = Robolectric.buildService(BackgroundService.class,
				shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		try {
			String log = "";
			for (int i = 0; i < 100 && !log.contains(command); i++) {
				Thread.sleep(100);
				log = log().substring(logStart);
			}
			return log;
		} finally {
			service.destroy();
		}
	}

	/** The repository is a singleton that loads once; dropped, the next getInstance loads again. */
	private static void dropRepository() throws Exception {
		clearStatic(GestureRepository.class, "instance");
	}

	private static String line(int type, int code, int value) {
		return String.format("%04x %04x %08x\n", type, code, value);
	}
}

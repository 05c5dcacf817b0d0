package com.ralvaria.gc;

import static com.ralvaria.Fixtures.clearStatic;
import static com.ralvaria.Fixtures.log;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ralvaria.gc.launch.LaunchExecutor;
import com.ralvaria.gc.setup.RootAvailableTask;
import com.ralvaria.gc.util.HideBarThread;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gc.util.SystemBarUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ScreenOffReceiverTest {

	/** Touch input disabled (touches consumed); screen off, through the service's receiver, resumes it. */
	@Test
	public void screenOffStopsConsumingTouches() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// the repository keeps its state in memory across tests (screen off leaves it locked)
		clearStatic(PropertiesRepository.class, "instance");
		// root as the app checks it, against the su stand-in
		new RootAvailableTask(app, false, null).executeOnExecutor(Runnable::run);
		LaunchExecutor.disableTouch(app, true);

		BackgroundService.start(app);
		ServiceController<BackgroundService> service = Robolectric.buildService(BackgroundService.class,
				shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		try {
			int logStart = log().length();
			// The service's receiver gets the broadcast only when the main looper is idled on the
			// next line.
			app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
			shadowOf(Looper.getMainLooper()).idle();

			String log = "";
			// Resuming shows up in the command log later, so this polls up to 50 × 100 ms = 5 s.
			// Only text after logStart counts, so lines from earlier tests cannot pass it.
			for (int i = 0; i < 50 && !log.contains("RemoteContext: pauseEvents 0"); i++) {
				Thread.sleep(100);
				log = log().substring(logStart);
			}
			assertTrue(log, log.contains("RemoteContext: pauseEvents 0"));
		} finally {
			service.destroy();
			clearStatic(PropertiesRepository.class, "instance");
		}
	}

	/**
	 * On a model that hides the bar by stopping SystemUI, unlock with "hide bar on unlock" stops it
	 * also when SystemUI is only listed a moment later, as while it restarts.
	 */
	@Test
	public void unlockStopsSystemUiListedOnlyAfterARestart() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// the repository, the hide thread and the hide/show cooldown are static
		clearStatic(PropertiesRepository.class, "instance");
		Field thread = SystemBarUtil.class.getDeclaredField("hideBarThread");
		thread.setAccessible(true);
		thread.set(null, null);
		Field lastTime = SystemBarUtil.class.getDeclaredField("lastTime");
		lastTime.setAccessible(true);
		lastTime.setLong(null, 0);
		// With lastTime zeroed, one second on the clock puts the first hide past the cooldown. The
		// finally block relies on the same 1 s step.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		// This model makes the app hide the bar by stopping SystemUI.
		ShadowBuild.setModel("GT-I9300");
		PropertiesRepository prop = PropertiesRepository.getInstance(app);
		prop.setHideBarOnScreenUnlock(app, true);
		prop.setStatusBarVisible(app, true);
		// a process of the test's own stands in for SystemUI
		Process systemUi = new ProcessBuilder("sleep", "60").start();

		BackgroundService.start(app);
		ServiceController<BackgroundService> service = Robolectric.buildService(BackgroundService.class,
				shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		try {
			app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
			shadowOf(Looper.getMainLooper()).idle();
			// SystemUI is listed only after the unlock has been handled, as happens while it
			// restarts, so the hide must still find it later.
			Thread.sleep(300);
			ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
			info.service = new ComponentName("com.android.systemui", "com.android.systemui.SystemUIService");
			// The real pid of the sleep process, so whatever signal the hide sends shows up in its
			// /proc state.
			info.pid = (int) systemUi.pid();
			shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
					.setServices(Collections.singletonList(info));

			String state = "";
			// T in /proc/PID/stat means stopped. This polls for up to 5 s.
			for (int i = 0; i < 50 && !state.equals("T"); i++) {
				Thread.sleep(100);
				state = processState(systemUi.pid());
			}
			assertEquals("T", state);
		} finally {
			// showing the bar again, past the cooldown, ends the hide thread
			ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
			service.destroy();
			HideBarThread hideBarThread = (HideBarThread) thread.get(null);
			// Waits up to 5 s for the hide thread to end, so it cannot touch the statics of the
			// next test. A null thread skips the wait.
			for (int i = 0; i < 50 && hideBarThread != null && hideBarThread.isRunning(); i++) {
				Thread.sleep(100);
			}
			// The forcible kill ends the process even while it is stopped. A plain sleep would not
			// end while stopped.
			systemUi.destroyForcibly();
			clearStatic(PropertiesRepository.class, "instance");
		}
	}

	/** The state letter in /proc/PID/stat, T for stopped. */
	private static String processState(long pid) throws Exception {
		String stat = new String(Files.readAllBytes(Paths.get("/proc/" + pid + "/stat")));
		// The command name in parentheses may itself hold spaces or ')', so the state is read
		// after the last ')'. For example, "4242 (sleep) T 1 …" gives T.
		int end = stat.lastIndexOf(')');
		return stat.substring(end + 2, end + 3);
	}
}

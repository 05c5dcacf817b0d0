package com.ralvaria.gc.launch;

import static com.ralvaria.Fixtures.clearStatic;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.ralvaria.gc.UIHandler;
import com.ralvaria.gc.gesture.CustomGesture;
import com.ralvaria.gc.setup.RootAvailableTask;
import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.gc.view.AlertActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LaunchExecutorTest {

	private Application app;

	private Field last;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		VersionUtil.resetFullCheck();
		// App statics outlive a test: UIHandler keeps the first context and looper it got (the
		// looper ends with its test) and the gesture throttle the last gesture's time.
		clearStatic(UIHandler.class, "instance");
		last = LaunchExecutor.class.getDeclaredField("lastGestureTime");
		// Reset to 0 before every execute, so the throttle does not reject a gesture that comes
		// right after the previous one.
		last.setAccessible(true);
	}

	@Test
	public void liteRunsLiteActionsAndSendsFullOnlyActionsToTheBuyAlert() throws Exception {
		CustomGesture gesture = new CustomGesture();
		Launch home = new Launch(LaunchTypeEnum.ACTION);
		home.setAction(ActionEnum.HOME);
		Launch wifi = new Launch(LaunchTypeEnum.ACTION);
		wifi.setAction(ActionEnum.TOGGLE_WIFI);

		last.setLong(null, 0);
		// HOME runs in lite, and execute returns true.
		assertTrue(LaunchExecutor.execute(app, home, LaunchContextEnum.GESTURE, gesture));
		assertTrue(shadowOf(app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

		last.setLong(null, 0);
		// TOGGLE_WIFI is full only: execute returns false, and the buy alert is posted to
		// UIHandler's looper, which the next line runs.
		assertFalse(LaunchExecutor.execute(app, wifi, LaunchContextEnum.GESTURE, gesture));
		shadowOf(UIHandler.getInstance(app).getLooper()).idle();
		Intent alert = shadowOf(app).getNextStartedActivity();
		assertEquals(AlertActivity.class.getName(), alert.getComponent().getClassName());
		assertTrue(alert.getBooleanExtra("buy", false));
	}

	/** Stepping with cycle on right after Alt-Tab, which keeps no snapshot, still gives an app. */
	@Test
	public void cyclingRightAfterAltTabGivesAnApp() {
		// Root as the app checks it, against the su stand-in, whose recent tasks are settings, calculator.
		new RootAvailableTask(app, false, null).executeOnExecutor(Runnable::run);
		// Runs what the root check posted to the main looper.
		shadowOf(Looper.getMainLooper()).idle();

		ApplicationCycleManager.altTab(app, false);
		ActivityManager.RecentTaskInfo next = ApplicationCycleManager.nextApp(app, true);

		// Settings is the first recent task the su command reports.
		assertEquals("com.android.settings", next.baseIntent.getComponent().getPackageName());
	}

	/** Full Screen (Lollipop on): policy_control switched to immersive for all apps, then back off. */
	@Test
	public void fullScreenSwitchesPolicyControlOnAndOff() throws Exception {
		Launch bar = new Launch(LaunchTypeEnum.ACTION);
		bar.setAction(ActionEnum.TOGGLE_BAR);

		last.setLong(null, 0);
		assertTrue(LaunchExecutor.execute(app, bar, LaunchContextEnum.GESTURE, new CustomGesture()));
		assertEquals("immersive.full=*", Settings.Global.getString(app.getContentResolver(), "policy_control"));

		last.setLong(null, 0);
		assertTrue(LaunchExecutor.execute(app, bar, LaunchContextEnum.GESTURE, new CustomGesture()));
		// Switching back sets policy_control to an empty string, not null.
		assertEquals("", Settings.Global.getString(app.getContentResolver(), "policy_control"));
	}
}

package com.ralvaria.gc.blacklist;

import static com.ralvaria.Fixtures.clearStatic;
import static com.ralvaria.Fixtures.clickPreference;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.view.View;
import android.widget.ListView;

import com.ralvaria.gc.BackgroundService;
import com.ralvaria.gc.UIHandler;
import com.ralvaria.gc.setup.RootAvailableTask;
import com.ralvaria.gc.setup.SetupTask;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gc.view.GestureActivity;
import com.ralvaria.gclib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
public class BlacklistManagerTest {

	private static final String BLOCKED = "com.example.blocked";
	private static final String OTHER = "com.example.other";

	@Test
	public void appSetToGesturesOffPausesGesturesWhileInFront() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// singletons outlive a test: the manager keeps its last app and its own pause, the others
		// their first context
		clearStatic(BlacklistManager.class, "instance");
		clearStatic(PerAppSettingsManager.class, "instance");
		clearStatic(PropertiesRepository.class, "instance");
		clearStatic(UIHandler.class, "instance");
		// Only apps with a launcher activity appear in the per app list, so both need one.
		launcherApp(app, BLOCKED);
		launcherApp(app, OTHER);

		// Settings → per app settings → the app's row → "Gestures off"
		ActivityController<GestureActivity> settings = perAppSettings(app);
		ListView apps = appList(settings);
		boolean listed = false;
		// Clicking the row opens the mode dialog used below. Every row is checked, so a duplicate
		// row would be clicked too.
		for (int i = 0; i < apps.getAdapter().getCount(); i++) {
			if (((ResolveInfo) apps.getAdapter().getItem(i)).activityInfo.packageName.equals(BLOCKED)) {
				apps.performItemClick(null, i, 0);
				listed = true;
			}
		}
		assertTrue(BLOCKED + " listed", listed);
		// Picks the dialog row by INACTIVE's ordinal, so the dialog must list the modes in the
		// enum's order.
		ShadowAlertDialog.getLatestAlertDialog().getListView()
				.performItemClick(null, BlacklistModeEnum.INACTIVE.ordinal(), 0);
		settings.pause().stop().destroy();

		File tasks = recentTasks();
		ServiceController<BackgroundService> service = null;
		try {
			// The blocked app is on top before the service starts, so the manager's first look
			// already sees it.
			frontApp(tasks, BLOCKED);
			BackgroundService.start(app);
			service = Robolectric.buildService(BackgroundService.class,
					shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
			PropertiesRepository prop = PropertiesRepository.getInstance(app);
			// the manager looks every 2 s
			for (int i = 0; i < 100 && !prop.getPauseGestures(); i++) {
				Thread.sleep(100);
			}
			assertTrue("paused in " + BLOCKED, prop.getPauseGestures());

			frontApp(tasks, OTHER);
			// The same 10 s bound, this time waiting for the pause to clear.
			for (int i = 0; i < 100 && prop.getPauseGestures(); i++) {
				Thread.sleep(100);
			}
			assertFalse("resumed in " + OTHER, prop.getPauseGestures());
		} finally {
			if (service != null) {
				service.destroy();
			}
			// other tests read the recent tasks too
			tasks.delete();
		}
	}

	@Test
	public void appListShowsARowWhoseStoredModeIsUnknown() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		clearStatic(PerAppSettingsManager.class, "instance");
		// a value that names no mode, e.g. one saved by another version
		app.getSharedPreferences("applications", Context.MODE_PRIVATE).edit()
				.putString(PerAppSettingsManager.DEFAULT_APP, "OFF").commit();

		ActivityController<GestureActivity> settings = perAppSettings(app);
		ListView apps = appList(settings);

		assertTrue(apps.getChildCount() > 0);
		// The row is still built, and icon2 stays INVISIBLE for the stored value that names no
		// mode.
		assertEquals(View.INVISIBLE, apps.getChildAt(0).findViewById(R.id.icon2).getVisibility());
		settings.pause().stop().destroy();
	}

	/** Opens Settings → per app settings once root and setup are done. */
	private static ActivityController<GestureActivity> perAppSettings(Application app) throws Exception {
		// Runnable::run as the executor runs the root check on this thread, so it is done before
		// setup starts.
		new RootAvailableTask(app, false, null).executeOnExecutor(Runnable::run);
		// Calling doInBackground directly completes setup synchronously, on this thread.
		new SetupTask(app, false, null).doInBackground();
		// setup is done: the settings screen need not run it again
		Field firstTime = GestureActivity.class.getDeclaredField("firstTime");
		firstTime.setAccessible(true);
		firstTime.setBoolean(null, false);

		ActivityController<GestureActivity> settings = Robolectric.buildActivity(GestureActivity.class).setup().visible();
		GestureActivity activity = settings.get();
		shadowOf(activity).clickMenuItem(R.id.action_settings);
		// Runs what the menu click posted, so the settings fragment is in the container before it
		// is looked up.
		shadowOf(Looper.getMainLooper()).idle();
		PreferenceScreen screen = ((PreferenceFragment) activity.getFragmentManager()
				.findFragmentById(R.id.container)).getPreferenceScreen();
		clickPreference(screen, "keyPerAppSettings");
		shadowOf(Looper.getMainLooper()).idle();
		return settings;
	}

	private static ListView appList(ActivityController<GestureActivity> settings) {
		return ((PerAppSettingsFragment) settings.get().getFragmentManager().findFragmentById(R.id.container)).getListView();
	}

	/** An installed app with a launcher activity, so the per app list shows it. */
	private static void launcherApp(Application app, String pkg) {
		ComponentName main = new ComponentName(pkg, pkg + ".Main");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
		IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
		launcher.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
	}

	/** The recent tasks file RemoteContext's stand-in answers getrecenttasks from (stubs/bin/su). */
	private static File recentTasks() {
		String dir = System.getenv("GC_STUB_DIR");
		// This must be the directory the su command reads from. Without GC_STUB_DIR it is per
		// process, for example /tmp/gc-stubs-4242.
		File stubDir = new File(dir != null ? dir : "/tmp/gc-stubs-" + ProcessHandle.current().pid());
		stubDir.mkdirs();
		return new File(stubDir, "recenttasks.txt");
	}

	/** Puts the app's task on top; replaced in one move, so the manager never reads half a file. */
	private static void frontApp(File tasks, String pkg) throws Exception {
		File next = new File(tasks.getPath() + ".new");
		// One task, id 1: a launcher intent for pkg/.Main. Flags 0x10200000 are NEW_TASK |
		// RESET_TASK_IF_NEEDED.
		Files.write(next.toPath(), ("1:#Intent;action=android.intent.action.MAIN;category=android.intent.category.LAUNCHER;"
				+ "launchFlags=0x10200000;component=" + pkg + "/.Main;end\n").getBytes());
		// REPLACE_EXISTING lets the move overwrite the previous front app. ATOMIC_MOVE throws
		// rather than fall back to a copy.
		Files.move(next.toPath(), tasks.toPath(), StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
	}
}

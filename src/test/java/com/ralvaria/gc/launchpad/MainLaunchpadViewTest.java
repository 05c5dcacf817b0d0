package com.ralvaria.gc.launchpad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.ralvaria.folder.Folder;
import com.ralvaria.folder.FolderManager;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchContextEnum;
import com.ralvaria.gc.launch.LaunchExecutor;
import com.ralvaria.gc.launch.LaunchPropertyKey;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gc.setup.RootAvailableTask;
import com.ralvaria.view.LaunchpadSettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainLaunchpadViewTest {

	private Application app;
	private LaunchpadService service;

	@Before
	public void start() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// App statics kept across tests: the loaded folders, the reused launchpad view and the
		// gesture throttle.
		FolderManager.setProvider(null);
		setStatic(LaunchpadService.class, "launchpad", null);
		setStatic(LaunchExecutor.class, "lastGestureTime", 0L);
		// Root as the app checks it, against the su stand-in.
		new RootAvailableTask(app, false, null).executeOnExecutor(Runnable::run);
		// Launches go through root, so su must be seen as available before any test runs.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(RootAvailableTask.isSuAvailable());
	}

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** A gesture's LAUNCHPAD launch on a folder with two apps; the service is run as started. */
	private void showLaunchpad(int recentCount) {
		Folder folder = FolderManager.add(app, "Apps");
		folder.getItems().add(app("Mail", "com.example.mail#com.example.mail.Inbox"));
		folder.getItems().add(app("Maps", "com.example.maps#com.example.maps.Main"));
		// A second folder that is not in the launch, for the check that only the launch's folder
		// is shown.
		FolderManager.add(app, "Other").getItems().add(app("Notes", "com.example.notes#com.example.notes.Main"));
		FolderManager.save(app);
		Launch launchpad = new Launch(LaunchTypeEnum.LAUNCHPAD);
		// Only the first folder's id, so Notes must not appear.
		launchpad.setProperty(LaunchPropertyKey.FOLDERS_KEY, Collections.singleton(folder.getId()));
		// 0 shows no recent apps; 5 leaves room for both tasks the su command reports.
		launchpad.setProperty(LaunchPropertyKey.LP_RECENT_COUNT, recentCount);
		// Executing the launch only starts the service. The service is then built from that intent
		// and run by hand.
		assertTrue(LaunchExecutor.execute(app, launchpad, LaunchContextEnum.GESTURE, null));
		Intent started = shadowOf(app).getNextStartedService();
		service = Robolectric.buildService(LaunchpadService.class, started).create().startCommand(0, 1).get();
	}

	private static Launch app(String title, String data) {
		Launch launch = new Launch(LaunchTypeEnum.APPLICATION);
		launch.setApplication(title, data);
		return launch;
	}

	private List<View> overlays() {
		WindowManager windowManager = (WindowManager) service.getSystemService(Context.WINDOW_SERVICE);
		return ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews();
	}

	private MainLaunchpadView launchpad() {
		List<View> views = overlays();
		// Exactly one overlay, the launchpad. Any other window fails here.
		assertEquals(1, views.size());
		return (MainLaunchpadView) views.get(0);
	}

	/** The item view (the click target) of the label with this text, or null. */
	private static View item(View view, String title) {
		// The label sits inside the item view that takes the click, so the label's parent is
		// returned. The search is depth first and returns the first match.
		if (view instanceof TextView && title.equals(((TextView) view).getText().toString())) {
			return (View) view.getParent();
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = item(((ViewGroup) view).getChildAt(i), title);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	private static String waitForLog(String text) throws Exception {
		String path = System.getenv("GC_STUB_LOG");
		// The same path rule as the su command: GC_STUB_LOG, or the per process directory.
		File log = new File(path != null ? path
				: "/tmp/gc-stubs-" + ProcessHandle.current().pid() + "/commands.log");
		String content = "";
		// Polls up to 5 s. It returns whatever was read even if the text never came, so the
		// caller's assert shows the log.
		for (int i = 0; i < 50 && !content.contains(text); i++) {
			Thread.sleep(100);
			content = log.exists() ? new String(Files.readAllBytes(log.toPath())) : "";
		}
		return content;
	}

	@Test
	public void launchpadShowsTheFolderAppsAndAClickStartsOneThroughRoot() throws Exception {
		showLaunchpad(0);
		MainLaunchpadView launchpad = launchpad();
		assertNotNull(item(launchpad, "Maps"));
		// Only the launch's folder is shown.
		assertNull(item(launchpad, "Notes"));

		item(launchpad, "Mail").performClick();

		// The click hides the launchpad, and the app starts through root.
		assertTrue(overlays().isEmpty());
		// Flags 0x30000000 are NEW_TASK | SINGLE_TOP.
		String command = "RemoteContext: startActivity #Intent;action=android.intent.action.MAIN;"
				+ "launchFlags=0x30000000;component=com.example.mail/.Inbox;end";
		assertTrue(waitForLog(command).contains(command));
	}

	@Test
	public void recentAppsComeFromTheRemoteContext() {
		// Calculator is installed so its recent task has a title and becomes an item.
		shadowOf(app.getPackageManager()).installPackage(
				packageInfo("com.android.calculator2", "Calculator"));
		showLaunchpad(5);
		// From the stand-in's getrecenttasks reply: settings (not installed here, so no title and
		// no item) and the calculator.
		assertNotNull(item(launchpad(), "Calculator"));
	}

	private static PackageInfo packageInfo(String packageName, String label) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		return info;
	}

	@Test
	public void longPressOpensTheSettingsOfThisLaunchpad() {
		showLaunchpad(0);
		MainLaunchpadView launchpad = launchpad();
		item(launchpad, "Mail").performLongClick();

		ShadowPopupMenu popup = shadowOf(ShadowPopupMenu.getLatestPopupMenu());
		// Item 0 of the popup opens this launchpad's settings.
		popup.getOnMenuItemClickListener().onMenuItemClick(
				ShadowPopupMenu.getLatestPopupMenu().getMenu().getItem(0));

		// The popup's own window stays in the stand-in window manager's list.
		assertFalse(overlays().contains(launchpad));
		Intent settings = shadowOf(app).getNextStartedActivity();
		assertEquals("com.ralvaria.LaunchpadSettings", settings.getAction());
		assertEquals(LaunchpadSettingsActivity.class.getName(), settings.getComponent().getClassName());
	}

	@Test
	public void onlyATouchOutsideThePadHidesIt() {
		showLaunchpad(0);
		MainLaunchpadView launchpad = launchpad();
		// Lets layout run, so the pad child has its bounds before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		View pad = launchpad.getChildAt(0);
		// 2 px inside the pad's top-left corner, which must keep it shown.
		touch(launchpad, pad.getLeft() + 2, pad.getTop() + 2);
		assertTrue(overlays().contains(launchpad));
		// A touch at 1,1 counts as outside the pad and must hide it.
		touch(launchpad, 1, 1);
		assertTrue(overlays().isEmpty());
	}

	private static void touch(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// Down, then up 50 ms later at the same spot, makes a tap.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
	}
}

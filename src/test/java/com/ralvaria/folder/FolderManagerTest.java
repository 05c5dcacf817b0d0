package com.ralvaria.folder;

import static com.ralvaria.Fixtures.addLauncherApp;
import static com.ralvaria.Fixtures.clickItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.ralvaria.gc.MainApplication;
import com.ralvaria.gc.gesture.Gesture;
import com.ralvaria.gc.gesture.GestureRepository;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchPropertiesListener;
import com.ralvaria.gc.launch.LaunchPropertyKey;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gc.launchpad.LaunchpadTypeEnum;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.launchpad.R;
import com.ralvaria.view.LaunchpadSettingsActivity;

import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FolderManagerTest {

	@Before
	public void dropLoadedFolders() {
		// Robolectric keeps FolderManager's list across tests; the prefs are new for each test.
		FolderManager.setProvider(null);
	}

	@Test
	public void folderMadeInFolderManagerKeepsTwoAppsAfterReload() {
		Context app = RuntimeEnvironment.getApplication();
		addLauncherApp(app, "com.example.alpha", "Alpha");
		addLauncherApp(app, "com.example.beta", "Beta");
		Launch launchpad = new Launch(LaunchTypeEnum.LAUNCHPAD);
		Activity activity = folderManager(launchpad);

		activity.findViewById(R.id.plus_button).performClick();
		AlertDialog nameDialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(nameDialog).getView()).setText("Work");
		nameDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView folders = (ListView) activity.findViewById(R.id.dynamiclistview);
		folders.performItemClick(null, 0, folders.getItemIdAtPosition(0));
		shadowOf(Looper.getMainLooper()).idle();
		addApp(activity, "Alpha");
		addApp(activity, "Beta");

		FolderManager.setProvider(null);
		Folder folder = FolderManager.getFolders(app).get(0);
		assertEquals("Work", folder.getName());
		assertEquals("com.example.alpha", folder.getItems().get(0).getApplicationPackage());
		assertEquals("com.example.beta", folder.getItems().get(1).getApplicationPackage());
		assertTrue(launchpad.getProperty(LaunchPropertyKey.FOLDERS_KEY).contains(folder.getId()));
	}

	@Test
	public void legacyCenterLaunchpadBecomesFolderAtAppStart() {
		MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
		// the oldest versions kept the CENTER list under launchPad
		PropertiesRepository.getInstance(app).saveLaunchPad(app, new HashSet<String>(Arrays.asList(
				"0|APPLICATION|Alpha||com.example.alpha#com.example.alpha.Main",
				"1|APPLICATION|Beta||com.example.beta#com.example.beta.Main")));

		// Robolectric started the app before the legacy list existed; this is the next start.
		app.onCreate();

		FolderManager.setProvider(null);
		Folder folder = FolderManager.getFolder(app, -1000L);
		assertEquals("CENTER", folder.getName());
		assertEquals("com.example.alpha", folder.getItems().get(0).getApplicationPackage());
		assertEquals("com.example.beta", folder.getItems().get(1).getApplicationPackage());
		assertTrue(PropertiesRepository.getInstance(app).loadLaunchList(app, LaunchpadTypeEnum.CENTER).isEmpty());
		boolean listed = false;
		for (Gesture gesture : GestureRepository.getInstance(app).getCustomGestures(app)) {
			Launch launch = gesture.getLaunch();
			if (launch != null && launch.getType() == LaunchTypeEnum.LAUNCHPAD
					&& launch.getProperty(LaunchPropertyKey.POSITION) == LaunchpadTypeEnum.CENTER) {
				listed = launch.getProperty(LaunchPropertyKey.FOLDERS_KEY).contains(-1000L);
			}
		}
		assertTrue(listed);
	}

	/** D-pad: down past the last folder stays on it, for its context menu and for opening it. */
	@Test
	public void downPastTheLastFolderStaysOnIt() {
		FolderManager.add(RuntimeEnvironment.getApplication(), "Work");
		Activity activity = folderManager(new Launch(LaunchTypeEnum.LAUNCHPAD));
		shadowOf(Looper.getMainLooper()).idle();
		ListView folders = (ListView) activity.findViewById(R.id.dynamiclistview);
		folders.requestFocus();
		key(folders, KeyEvent.KEYCODE_DPAD_DOWN, 0);
		key(folders, KeyEvent.KEYCODE_DPAD_DOWN, 0);

		key(folders, KeyEvent.KEYCODE_DPAD_CENTER, 2000);
		AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
		menu.getListView().performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog rename = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Work", ((EditText) shadowOf(rename).getView()).getText().toString());
		rename.dismiss();

		key(folders, KeyEvent.KEYCODE_DPAD_CENTER, 0);
		assertEquals("Work", activity.getActionBar().getTitle());
	}

	private static void key(View view, int code, long millis) {
		long down = SystemClock.uptimeMillis();
		view.dispatchKeyEvent(new KeyEvent(down, down, KeyEvent.ACTION_DOWN, code, 0));
		if (millis > 0) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
			view.dispatchKeyEvent(new KeyEvent(down, down + millis, KeyEvent.ACTION_DOWN, code, 1));
		}
		view.dispatchKeyEvent(new KeyEvent(down, down + millis, KeyEvent.ACTION_UP, code, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The folder manager screen, on this launchpad launch.
	 */
	private static Activity folderManager(final Launch launchpad) {
		LaunchpadSettingsActivity.setLaunchPropertiesListener(new LaunchPropertiesListener() {
			public void onChange(Launch launch) {
			}

			public Launch getLaunch() {
				return launchpad;
			}
		});
		return Robolectric.buildActivity(LaunchpadSettingsActivity.class,
				new Intent("com.ralvaria.FolderManager")).setup().get();
	}

	/**
	 * The folder's add button, then Application, then the app with this label.
	 */
	private static void addApp(Activity activity, String label) {
		activity.findViewById(R.id.folder_items_add_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		DialogFragment dialog = (DialogFragment) activity.getFragmentManager()
				.findFragmentByTag("addLaunchDialogFragment");
		ListView list = (ListView) dialog.getView().findViewById(R.id.list);
		clickItem(list, LaunchTypeEnum.APPLICATION);
		for (int i = 0; i < list.getCount(); i++) {
			ResolveInfo info = (ResolveInfo) list.getItemAtPosition(i);
			if (info != null && label.equals(info.nonLocalizedLabel)) {
				list.performItemClick(null, i, i);
				break;
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}

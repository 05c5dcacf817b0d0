package com.ralvaria.gc.view;

import static com.ralvaria.Fixtures.clearStatic;
import static com.ralvaria.Fixtures.clickPreference;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import com.ralvaria.gc.BackgroundService;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.gclib.R;
import com.ralvaria.showcase.ShowcaseView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class GestureActivityTest {

	/** First start: the root check, the helpers installed, the service started, the version kept. */
	@Test
	public void firstStartInstallsTheHelpersAndStartsTheService() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// static, so another test may have run the setup already
		Field firstTime = GestureActivity.class.getDeclaredField("firstTime");
		firstTime.setAccessible(true);
		// true makes setup take the first-start path again. The target is null because the field
		// is static.
		firstTime.setBoolean(null, true);

		Robolectric.buildActivity(GestureActivity.class).setup();
		Intent service = null;
		// The first start finishes off the main thread. This polls up to 10 s, idling the main
		// looper each time so posted work can start the service.
		for (int i = 0; i < 100 && service == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			service = shadowOf(app).getNextStartedService();
		}

		assertNotNull(service);
		assertEquals(BackgroundService.class.getName(), service.getComponent().getClassName());
		// The helper must be copied into the files directory and made executable.
		assertTrue(new File(app.getFilesDir(), "gmdgetevent2").canExecute());
		// The current version name must be stored as previousVersion in the GestureControl prefs.
		assertEquals(VersionUtil.getVersionName(app),
				app.getSharedPreferences("GestureControl", 0).getString("previousVersion", null));
	}

	@Test
	public void darkThemeIsStoredAndRestartsOnTheSettingsScreen() throws Exception {
		// the repository keeps the theme in memory across tests
		clearStatic(PropertiesRepository.class, "instance");
		try {
			GestureActivity activity = Robolectric.buildActivity(GestureActivity.class).setup().visible().get();
			shadowOf(activity).clickMenuItem(R.id.action_settings);
			shadowOf(Looper.getMainLooper()).idle();
			PreferenceScreen screen = ((PreferenceFragment) activity.getFragmentManager()
					.findFragmentById(R.id.container)).getPreferenceScreen();
			clickPreference(screen, "keyApplicationTheme");
			// DARK is picked by its ordinal in the theme list.
			ShadowAlertDialog.getLatestAlertDialog().getListView()
					.performItemClick(null, ApplicationThemeEnum.DARK.ordinal(), 0);

			assertEquals("DARK", activity.getSharedPreferences("GestureControl", 0).getString("applicationTheme", null));
			// Changing the theme starts the activity again.
			Intent restart = shadowOf(activity).getNextStartedActivity();
			assertEquals(GestureActivity.class.getName(), restart.getComponent().getClassName());
			// Built from that restart intent, the new activity must use the dark style and open on
			// Settings.
			GestureActivity restarted = Robolectric.buildActivity(GestureActivity.class, restart).setup().get();
			assertEquals(R.style.Theme_Dark, (int) shadowOf(restarted).callGetThemeResId());
			assertTrue(restarted.getFragmentManager().findFragmentById(R.id.container) instanceof SettingPreferencesFragment);
		} finally {
			// Cleared again so later tests do not inherit the dark theme held in memory.
			clearStatic(PropertiesRepository.class, "instance");
		}
	}

	/** Opened on Settings and recreated (e.g. on rotation): Up still leads straight to the gesture list. */
	@Test
	public void settingsOpenedByIntentAreNotStackedAgainOnRecreation() {
		// The SETTINGS extra opens the settings screen straight away.
		Intent settings = new Intent(RuntimeEnvironment.getApplication(), GestureActivity.class).putExtra("SETTINGS", true);
		ActivityController<GestureActivity> controller = Robolectric.buildActivity(GestureActivity.class, settings).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// Recreation must not stack Settings a second time over the restored one.
		controller.recreate();
		shadowOf(Looper.getMainLooper()).idle();

		// A single Up must reach the gesture list.
		shadowOf(controller.get()).clickMenuItem(android.R.id.home);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(controller.get().getFragmentManager().findFragmentById(R.id.container) instanceof GestureFragment);
	}

	/** Help on the gesture list shows its pages in an overlay; Back, in touch mode, closes it. */
	@Test
	public void helpShowsItsPagesAndBackClosesIt() {
		// Set before the activity is built, so the help view is in touch mode when Back is sent.
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		GestureActivity activity = Robolectric.buildActivity(GestureActivity.class).setup().visible().get();
		shadowOf(activity).clickMenuItem(R.id.menu_item_help);
		shadowOf(Looper.getMainLooper()).idle();
		// The help is added as a separate window, so it is found among the window manager's views.
		ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
		View help = null;
		for (View view : windows.getViews()) {
			if (view instanceof ShowcaseView) {
				help = view;
			}
		}
		assertNotNull(help);
		// The help has two pages.
		assertEquals(2, ((ViewPager) help.findViewById(R.id.pager)).getAdapter().getCount());

		assertTrue(help.isInTouchMode());
		help.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// Back removes the help window.
		assertFalse(windows.getViews().contains(help));
	}
}

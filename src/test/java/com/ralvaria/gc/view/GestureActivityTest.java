package com.ralvaria.gc.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.ralvaria.gc.BackgroundService;
import com.ralvaria.gc.util.VersionUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
		firstTime.setBoolean(null, true);

		Robolectric.buildActivity(GestureActivity.class).setup();
		Intent service = null;
		for (int i = 0; i < 100 && service == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
			service = shadowOf(app).getNextStartedService();
		}

		assertNotNull(service);
		assertEquals(BackgroundService.class.getName(), service.getComponent().getClassName());
		assertTrue(new File(app.getFilesDir(), "gmdgetevent2").canExecute());
		assertEquals(VersionUtil.getVersionName(app),
				app.getSharedPreferences("GestureControl", 0).getString("previousVersion", null));
	}
}

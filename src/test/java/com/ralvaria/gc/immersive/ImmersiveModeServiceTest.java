package com.ralvaria.gc.immersive;

import static com.ralvaria.Fixtures.log;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import com.ralvaria.gc.setup.RootAvailableTask;
import com.ralvaria.gc.setup.SetupTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ImmersiveModeServiceTest {

	@Test
	public void keyPressedJustBeforeTheServiceStopsIsStillSent() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Root and setup run as the app runs them, both on this thread.
		new RootAvailableTask(app, false, null).executeOnExecutor(Runnable::run);
		new SetupTask(app, false, null).doInBackground();
		ServiceController<ImmersiveModeService> service = Robolectric.buildService(ImmersiveModeService.class).create()
				.startCommand(0, 1);
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
		// The service's overlay is the last window added.
		View overlay = windows.get(windows.size() - 1);
		// Only log text after this point counts.
		int logStart = log().length();

		// Back reaches the overlay; the service stops before the key is sent on 100 ms later
		overlay.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		service.destroy();
		// 200 ms of main looper time covers the 100 ms delay before the key is sent on, even
		// though the service is already destroyed.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

		String log = "";
		// Keycode 4 is KEYCODE_BACK. This polls up to 10 s.
		for (int i = 0; i < 100 && !log.contains("RemoteContext: keycode 4"); i++) {
			Thread.sleep(100);
			log = log().substring(logStart);
		}
		assertTrue(log, log.contains("RemoteContext: keycode 4"));
	}
}

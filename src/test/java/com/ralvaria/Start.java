package com.ralvaria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Starts the app as a phone would, with Robolectric as its host: MainApplication from the
 * manifest, then the manifest's LAUNCHER activity, with the stand-ins of stubs/ as the root shell
 * and the touch device. Started services run; after START_SECONDS (default 5) it prints the
 * screen, the running services, the activities started and the stand-ins' command log.
 * Not a test: run it with `mvn -q test -Dtest=Start`.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(app.getPackageName());
		ResolveInfo info = app.getPackageManager().resolveActivity(launcher, 0);
		launcher.setClassName(app, info.activityInfo.name);
		Activity activity = Robolectric.buildActivity(
				Class.forName(info.activityInfo.name).asSubclass(Activity.class), launcher).setup().visible().get();

		Map<String, ServiceController<? extends Service>> services = new LinkedHashMap<>();
		List<String> activities = new ArrayList<>();
		String seconds = System.getenv("START_SECONDS");
		long end = System.currentTimeMillis() + 1000 * Long.parseLong(seconds != null ? seconds : "5");
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent;
			while ((intent = shadowOf(app).getNextStartedService()) != null) {
				String name = intent.getComponent().getClassName();
				ServiceController<? extends Service> service = services.get(name);
				if (service == null) {
					service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
					services.put(name, service);
				}
				service.withIntent(intent).startCommand(0, services.size());
			}
			while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
				activities.add(intent.toString());
			}
			Thread.sleep(100);
		}

		System.out.println("== Screen: " + activity.getClass().getName());
		print(activity.getWindow().getDecorView(), "");
		System.out.println("== Services running");
		for (String name : services.keySet()) {
			System.out.println(name);
		}
		System.out.println("== Activities started");
		for (String started : activities) {
			System.out.println(started);
		}
		System.out.println("== Stand-ins' command log");
		String path = System.getenv("GC_STUB_LOG");
		File log = new File(path != null ? path : "/tmp/gc-stubs-" + ProcessHandle.current().pid() + "/commands.log");
		System.out.println(log.exists() ? new String(Files.readAllBytes(log.toPath())) : "(none)");

		for (ServiceController<? extends Service> service : services.values()) {
			service.destroy();
		}
	}

	/** The shown views: class, id name and text. */
	private static void print(View view, String indent) {
		if (!view.isShown()) {
			return;
		}
		StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
		if (view.getId() != View.NO_ID) {
			try {
				line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
			} catch (Exception e) {
				// an id without a name
			}
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			line.append(" \"").append(((TextView) view).getText()).append('"');
		}
		System.out.println(line);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}

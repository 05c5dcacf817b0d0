package com.ralvaria;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceScreen;
import android.widget.ListView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

/** What the tests share: the stand-ins' command log, made-up launcher apps, taps on list rows. */
public final class Fixtures {

	private Fixtures() {
	}

	/** The stand-ins' command log (stubs/bin/su). */
	public static String log() throws Exception {
		String path = System.getenv("GC_STUB_LOG");
		File log = new File(path != null ? path : "/tmp/gc-stubs-" + ProcessHandle.current().pid() + "/commands.log");
		return log.exists() ? new String(Files.readAllBytes(log.toPath())) : "";
	}

	/** An app that the launcher query finds. */
	public static void addLauncherApp(Context context, String packageName, String label) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = packageName;
		info.activityInfo.name = packageName + ".Main";
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = packageName;
		info.nonLocalizedLabel = label;
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(context.getPackageManager()).addResolveInfoForIntent(intent, info);
	}

	/** Taps the row that shows this item. */
	public static void clickItem(ListView list, Object item) {
		for (int i = 0; i < list.getCount(); i++) {
			if (item.equals(list.getItemAtPosition(i))) {
				list.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("not listed: " + item);
	}

	/** Taps the preference in the screen's list. */
	public static void clickPreference(PreferenceScreen screen, String key) {
		for (int i = 0; i < screen.getRootAdapter().getCount(); i++) {
			if (screen.getRootAdapter().getItem(i) == screen.findPreference(key)) {
				screen.onItemClick(null, null, i, 0);
			}
		}
	}

	/** Sets a static field to null: app statics (repositories, handlers) outlive a test in one sandbox. */
	public static void clearStatic(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}
}

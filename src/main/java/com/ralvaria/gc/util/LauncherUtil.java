/*
 * Loads the launcher class from the system Launcher2 APK and looks up its showAllApps(Boolean)
 * method, printing any failure.
 */
package com.ralvaria.gc.util;

import android.content.Context;

import dalvik.system.DexFile;

import java.io.File;

public class LauncherUtil {

	public static void startApps(Context context) {
        try{
           // The APK path is fixed, so devices without that file end in the catch.
           DexFile appDex = new DexFile(new File("/system/app/Launcher2.apk"));
           Class<?> clazz = appDex.loadClass("com.android.launcher2.Launcher", context.getClassLoader());
           // The method is only looked up, not invoked
           clazz.getMethod("showAllApps", Boolean.class);
        } catch(Exception e) {
           e.printStackTrace();
        }
	}

}

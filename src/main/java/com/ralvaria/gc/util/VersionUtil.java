package com.ralvaria.gc.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.ralvaria.gclib.R;
import com.ralvaria.slf.SLF;

import appstore.AppStore;

/**
 * The app's mode, edition and platform level. The application id tells the mode: the normal app
 * runs as GC_PACKAGE, any other package is the S Pen app. The store's answer tells whether the
 * full version is bought; in S Pen mode an unbought app is a trial that expires TRIAL_DAYS after
 * the package's first install.
 */
public class VersionUtil {

	public static final String GC_PACKAGE = "com.goodmooddroid.gesturecontrol";

	private static final long TRIAL_DAYS = 7;

	private static Boolean spenMode;
	private static Boolean fullCheck;

	/**
	 * Cached after the first call with a context; without one, false until then.
	 */
	public static boolean isSpenMode(Context context) {
		if (spenMode == null) {
			if (context == null) {
				return false;
			}
			// The first context given fixes the mode for the life of the process.
			spenMode = !GC_PACKAGE.equals(context.getPackageName());
		}
		return spenMode;
	}

	/**
	 * The S Pen app runs with every feature while bought or in its trial; an expired trial is
	 * refused by isExpiredTrialVersion.
	 */
	public static boolean isFullVersion(Context context) {
		// True in S Pen mode even when nothing is bought.
		return isSpenMode(context) || isSpenFullInstalled(context);
	}

	public static boolean isSpenTrialVersion(Context context) {
		return isSpenMode(context) && !isSpenFullInstalled(context);
	}

	public static boolean isExpiredTrialVersion(Context context) {
		if (!isSpenTrialVersion(context)) {
			return false;
		}
		try {
			long installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
			// TRIAL_DAYS is a long, so the product is computed in long: 7 days give 604,800,000 ms
			// without int overflow.
			return System.currentTimeMillis() - installed > TRIAL_DAYS * 24 * 60 * 60 * 1000;
		} catch (PackageManager.NameNotFoundException e) {
			SLF.e("isExpiredTrialVersion", e);
			// If the install time cannot be read, the trial counts as expired.
			return true;
		}
	}

	/**
	 * Asks the store whether the full version is bought; the answer is kept until resetFullCheck.
	 */
	public static boolean isSpenFullInstalled(Context context) {
		if (fullCheck == null) {
			// A purchase made later is seen only after resetFullCheck.
			fullCheck = AppStore.isBought(context.getPackageName());
		}
		return fullCheck;
	}

	public static void resetFullCheck() {
		fullCheck = null;
	}

	/**
	 * The original Galaxy Note and its carrier variants.
	 */
	public static boolean isGalaxyNote1(Context context) {
		return Build.MODEL.startsWith("GT-N700") || Build.MODEL.startsWith("GT-I9220");
	}

	/**
	 * From KitKat on the system bars are hidden by immersive mode rather than through root.
	 */
	public static boolean useImmersiveMode(Context context) {
		return isKitKat();
	}

	public static boolean isIcs() {
		return getSdk() >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	public static boolean isKitKat() {
		return getSdk() >= Build.VERSION_CODES.KITKAT;
	}

	public static boolean isLollipop() {
		return getSdk() >= Build.VERSION_CODES.LOLLIPOP;
	}

	public static boolean isMarshmallow() {
		return getSdk() >= Build.VERSION_CODES.M;
	}

	public static int getSdk() {
		return Build.VERSION.SDK_INT;
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			SLF.e("getVersionName", e);
			return "";
		}
	}

	/**
	 * The title of the app's notification and support mails.
	 */
	public static String getAppTitle(Context context) {
		if (isSpenMode(context)) {
			return context.getString(R.string.app_spen_name);
		}
		if (isFullVersion(context)) {
			return context.getString(R.string.app_name);
		}
		// " Lite" marks only the normal app while it is not bought.
		return context.getString(R.string.app_name) + " Lite";
	}

	/**
	 * The store page of the app's package.
	 */
	public static Uri getBuyMarketUri(Context context) {
		return Uri.parse("market://details?id=" + context.getPackageName());
	}
}

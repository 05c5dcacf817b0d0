/*
 * Keeps per-app modes in the private SharedPreferences file "applications". Each key is a package
 * name or a pseudo-name for the fallback and lock-screen settings, and each value is a mode's
 * constant name. Reads return null both for missing keys and for values that name no mode, while
 * the recents activity always reads as DEFAULT. One lazily created instance serves all callers,
 * and writes are committed synchronously.
 */
package com.ralvaria.gc.blacklist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.Set;

/**
 * Storage for the per-app blacklist settings.
 */
public class PerAppSettingsManager {

    private static final String PERAPP_PREF_NAME = "applications";
    public static final String LOCKSCREEN_APP = "_lockscreen";
    public static final String DEFAULT_APP = "_default";

    private static volatile PerAppSettingsManager instance;
    /**
     * Context of the caller that first creates the instance, used for every later preferences
     * access.
     */
    private Context context;
    private Set<String> homePackageSet = null;

    private static final String RECENT_APPS = "com.android.systemui.recent.RecentsActivity";

    public static final String HOME_APP = "_home";

    public PerAppSettingsManager(Context context) {
        this.context = context;
    }

    /**
     * Returns the existing instance unchanged, so contexts passed after the first are ignored.
     */
    public static PerAppSettingsManager init(Context context) {
        if (instance == null) {
            instance = new PerAppSettingsManager(context);
        }
        return instance;
    }

    public static PerAppSettingsManager getInstance(Context context) {
        if (instance == null) {
            init(context);
        }
        return instance;
    }

    @SuppressLint("InlinedApi")
    public void setAppSettings(String app, BlacklistModeEnum value) {
        SharedPreferences preferences = context.getSharedPreferences(PERAPP_PREF_NAME, Context.MODE_PRIVATE);

        // A null app stores nothing.
        if (app == null) {
            // app null, no key saved
        } else {
            // A null mode deletes the entry instead of storing it.
            if (value == null) {
                removeAppSettings(app);
            } else {
                preferences.edit().putString(app, value.name()).commit();
            }
        }
    }

    public BlacklistModeEnum getAppSettings(String app) {
        // The recents activity always reads as DEFAULT whatever is stored, so BlacklistManager
        // falls back to the "_default" entry there.
        if (app != null && app.equals(RECENT_APPS)) {
            return BlacklistModeEnum.DEFAULT;
        }

        SharedPreferences preferences = context.getSharedPreferences(PERAPP_PREF_NAME, Context.MODE_PRIVATE);

        // A missing key returns null, which callers keep apart from a stored DEFAULT.
        if (!preferences.contains(app)) {
            return null;
        } else {
            String storedValue = preferences.getString(app, null);
            BlacklistModeEnum value;

            if (storedValue == null) {
                value = null;
            } else {
                try {
                    // valueOf throws for a name that is no constant; the catch turns that into
                    // null, e.g. a stored "PAUSED" reads as null.
                    value = BlacklistModeEnum.valueOf(storedValue);
                } catch (Exception e) {
                    value = null;
                }
            }

            return value;
        }
    }

    public void removeAppSettings(String app) {
        SharedPreferences preferences = context.getSharedPreferences(PERAPP_PREF_NAME, Context.MODE_PRIVATE);
        preferences.edit().remove(app).commit();
    }

    /**
     * True for any stored key, even one whose value getAppSettings cannot read.
     */
    public boolean hasAppSetting(String app) {
        SharedPreferences preferences = context.getSharedPreferences(PERAPP_PREF_NAME, Context.MODE_PRIVATE);

        if (preferences.contains(app)) {
            return true;
        } else {
            return false;
        }
    }
}

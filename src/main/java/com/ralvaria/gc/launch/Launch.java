/*
 * Models one configured launch target, which is an application, a shortcut, an action or a launch
 * pad, stored as a type plus three strings: title, icon and data. The setters fill data and icon
 * in type-specific formats: "package#activity" or a bare package, an intent URI, or an ActionEnum
 * name. getTitle, getIconDrawable and the intent helpers parse these strings back and fall back to
 * package-manager lookups when a field is missing. An icon is either "bitmap#" followed by Base64
 * PNG bytes, or "package#resource", where a resource part starting with "$" is a numeric id.
 * Entries persist through toJson and fromJson, fromURI also reads a pipe-separated form, and extra
 * typed settings live in properties keyed by LaunchPropertyKey.
 */
package com.ralvaria.gc.launch;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.ralvaria.gc.launchpad.LaunchpadTypeEnum;
import com.ralvaria.gc.util.JsonUtil;
import com.ralvaria.launchpad.R;
import com.ralvaria.slf.SLF;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Launch {
    /**
     * Field delimiter of the text form that fromURI reads; it is escaped before split because "|"
     * is a regex metacharacter.
     */
    private static final String SEPARATOR = "|";
    /**
     * Null means getIconDrawable falls back to the type's default icon.
     */
    private String icon;
    /**
     * Meaning depends on type: an application reference, an intent URI, an ActionEnum name, or a
     * launch pad position name in the pipe form.
     */
    private String data;
    /**
     * When set, this title overrides every lookup in getTitle.
     */
    private CharSequence title;
    private LaunchTypeEnum type;
    /**
     * Set only by setApplication from a recent task; when present it decides getApplicationPackage
     * instead of data.
     */
    private ActivityManager.RecentTaskInfo recentTask;
    /**
     * Created lazily by setProperty or fromJson; a key with no entry reads as the key's default.
     */
    private Map<LaunchPropertyKey<?>, Object> properties;

    public Launch(LaunchTypeEnum type) {
        this.type = type;
    }

    public CharSequence getTitle(Context context) {
        return getTitle(context, true);
    }

    /**
     * The stored title comes first; otherwise a title is derived from type and data, and any
     * exception, such as data that names no ActionEnum constant, gives the raw data instead.
     */
    public CharSequence getTitle(Context context, boolean withPosition) {
        try {
            if (title != null) {
                return title;
            } else if (type == null || type == LaunchTypeEnum.EMPTY) {
                return LaunchTypeEnum.EMPTY.getTitle();
            } else if (type == LaunchTypeEnum.APPLICATION) {
                try {
                    PackageManager packageManager = context.getPackageManager();
                    // The package of a "package#activity" value, or a bare package name. An
                    // unknown package returns the raw data.
                    return packageManager.getApplicationLabel(packageManager.getApplicationInfo(getApplicationPackage(), 0));
                } catch (PackageManager.NameNotFoundException e) {
                }
                return data;
            } else if (type == LaunchTypeEnum.SHORTCUT) {
                return title;
            } else if (type == LaunchTypeEnum.ACTION) {
                return ActionEnum.valueOf(data).getTitle();
            } else if (type == LaunchTypeEnum.LAUNCHPAD) {
                String titles = LaunchTypeEnum.LAUNCHPAD.getTitle();
                // withPosition false gives only the launch pad title; otherwise the localized
                // position name, a space and the title are joined.
                if (!withPosition) {
                    return titles;
                }
                LaunchpadTypeEnum position = getProperty(LaunchPropertyKey.POSITION);
                return context.getString(position.getMessageKey()) + " " + titles;
            }
        } catch (Exception e) {
            return data;
        }

        return data;
    }

    public Drawable getIconDrawable(Context context) {
        try {
            // An empty type always gets the built-in empty icon; after that, any stored icon
            // string wins over the type's own lookup.
            if (type == null || type == LaunchTypeEnum.EMPTY) {
                return context.getResources().getDrawable(R.drawable.ic_empty_launch);
            } else if (icon != null) {
                PackageManager packageManager = context.getPackageManager();
                String[] parts = icon.split("#");
                if (parts[0].equals("bitmap")) {
                    // "bitmap#" is seven characters, so substring(7) is the Base64 PNG data.
                    byte[] iconBytes = Base64.decode(icon.substring(7), Base64.DEFAULT);
                    Bitmap bitmap = BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length);
                    return new BitmapDrawable(context.getResources(), bitmap);
                } else {
                    Resources resources = packageManager.getResourcesForApplication(parts[0]);
                    // A part starting with "$" is a numeric resource id, as setApplication writes
                    // from a recent task; any other part is looked up by name as a drawable of
                    // that package.
                    final int id = parts[1].startsWith("$") ? Integer.parseInt(parts[1].substring(1)) : resources.getIdentifier(parts[1], "drawable", parts[0]);
                    return resources.getDrawable(id);
                }
            } else if (type == LaunchTypeEnum.APPLICATION) {
                try {
                    PackageManager packageManager = context.getPackageManager();
                    if (icon != null) {
                        SLF.v("Resolve icon0: " + icon);
                        String[] parts = icon.split("#");
                        if (parts[0].equals("bitmap")) {
                            byte[] iconBytes = Base64.decode(icon.substring(7), Base64.DEFAULT);
                            Bitmap bitmap = BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length);
                            return new BitmapDrawable(bitmap);
                        } else {
                            Resources resources = packageManager.getResourcesForApplication(parts[0]);
                            final int id = parts[1].startsWith("$") ? Integer.parseInt(parts[1].substring(1)) : resources.getIdentifier(parts[1], "drawable", parts[0]);
                            return resources.getDrawable(id);
                        }
                    }
                    // Without an icon string, the app icon is loaded from the package's own
                    // resources.
                    String applicationPack = getApplicationPackage();
                    SLF.v("Resolve icon1: " + applicationPack);
                    ApplicationInfo info = packageManager.getApplicationInfo(applicationPack, 0);
                    SLF.v("Resolve icon2: " + applicationPack + " " + info.icon);
                    Context packageContext = context.createPackageContext(applicationPack, Context.CONTEXT_IGNORE_SECURITY);
                    Resources packageResources = packageContext.getResources();

                    WindowManager mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                    DisplayMetrics dm = new DisplayMetrics();
                    mWindowManager.getDefaultDisplay().getMetrics(dm);

                    // load the icon at a higher density, then restore the original metrics
                    int originalDensity = dm.densityDpi;
                    dm.densityDpi = DisplayMetrics.DENSITY_XXHIGH;
                    packageContext.getResources().updateConfiguration(null, dm);

                    Drawable drawable = packageResources.getDrawable(info.icon);

                    dm.densityDpi = originalDensity;
                    packageContext.getResources().updateConfiguration(null, dm);

                    return drawable;
                } catch (PackageManager.NameNotFoundException e) {
                }
                return null;
            } else if (type == LaunchTypeEnum.SHORTCUT) {
                try {
                    PackageManager packageManager = context.getPackageManager();
                    if (icon != null) {
                        String[] parts = icon.split("#");
                        if (parts[0].equals("bitmap")) {
                            SLF.v("Resolve shortcut icon0: bitmap");
                            byte[] iconBytes = Base64.decode(icon.substring(7), Base64.DEFAULT);
                            Bitmap bitmap = BitmapFactory.decodeByteArray(iconBytes, 0, iconBytes.length);
                            return new BitmapDrawable(context.getResources(), bitmap);
                        } else {
                            SLF.v("Resolve shortcut icon1: " + icon);

                            Resources resources = packageManager.getResourcesForApplication(parts[0]);
                            final int id = resources.getIdentifier(parts[1], "drawable", parts[0]);
                            return resources.getDrawable(id);
                        }
                    } else {
                        // A shortcut with no stored icon uses the icon of the package named in its
                        // intent URI; any failure along the way gives null.
                        Intent intent = Intent.getIntent(data);
                        String packageName = intent.getPackage();
                        ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
                        return info.loadIcon(packageManager);
                    }
                } catch (Exception e) {
                    return null;
                }
            } else if (type == LaunchTypeEnum.ACTION) {
                // An action's icon comes from its ActionEnum constant.
                return context.getResources().getDrawable(ActionEnum.valueOf(data).getIcon());
            } else if (type == LaunchTypeEnum.LAUNCHPAD) {
                return context.getResources().getDrawable(R.drawable.ic_view_module_grey600_48dp);
            }
        } catch (Exception e) {

        }

        // Other types, and any exception outside the per-type handlers, give null.
        return null;
    }

    /**
     * Drops the stored icon as well, so getIconDrawable falls back to the type's lookup.
     */
    public void setApplication(CharSequence title, String data) {
        this.title = title;
        this.data = data;
        icon = null;
    }

    public void setApplication(Context context, ResolveInfo resolveInfo) {
        // Stores "package#activity" so getApplicationIntent can target that exact activity.
        data = resolveInfo.activityInfo.packageName + "#" + resolveInfo.activityInfo.name;
        // A previous entry's icon goes; an activity without an icon of its own keeps none and shows
        // the application's.
        icon = null;
        try {
            this.title = resolveInfo.loadLabel(context.getPackageManager());
        } catch (Exception e) {
        }
        try {
            Resources resources = context.getPackageManager().getResourcesForApplication(resolveInfo.activityInfo.packageName);
            // getResourceName gives the full resource name, which getIconDrawable resolves through
            // getIdentifier.
            String iconIdName = resources.getResourceName(resolveInfo.activityInfo.icon);
            icon = resolveInfo.activityInfo.packageName + "#" + iconIdName;
        } catch (Exception e) {

        }
    }

    /**
     * Copies type, data, title and icon only; recentTask and properties keep their values on this
     * object.
     */
    public void copy(Launch launch) {
        type = launch.type;
        data = launch.data;
        title = launch.title;
        icon = launch.icon;
    }

    /**
     * The icon source is chosen in order: a named icon resource, then the bitmap as Base64 of a
     * quality-100 PNG, then the resolving activity's icon. If the last lookup fails, icon keeps
     * its earlier value.
     */
    public void setShortcut(Context context, ResolveInfo resolveInfo, CharSequence label, Intent intent, Intent.ShortcutIconResource iconResource, Bitmap bitmap) {
        this.title = label;
        this.data = intent.toURI();

        if (iconResource != null) {
            icon = iconResource.packageName + "#" + iconResource.resourceName;
        } else if (bitmap != null) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            icon = "bitmap#" + Base64.encodeToString(byteArray, Base64.DEFAULT);

        } else {
            try {
                Resources resources = context.getPackageManager().getResourcesForApplication(resolveInfo.activityInfo.packageName);
                String iconIdName = resources.getResourceName(resolveInfo.activityInfo.icon);
                icon = resolveInfo.activityInfo.packageName + "#" + iconIdName;
            } catch (Exception e) {

            }
        }
    }

    /**
     * Stores the ActionEnum name in data and clears title and icon, so both come from the enum.
     */
    public void setAction(ActionEnum action) {
        this.title = null;
        this.icon = null;
        this.data = action.name();
    }

    public LaunchTypeEnum getType() {
        return type;
    }

    /**
     * type is always written and the other strings only when present; each property is written by
     * its key's own parser under the key's name.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", type.name());
        if (title != null) {
            json.put("title", title);
        }
        if (icon != null) {
            json.put("icon", icon);
        }
        if (data != null) {
            json.put("data", data);
        }
        if (properties != null) {
            JSONObject propertiesJson = new JSONObject();
            for (Map.Entry<LaunchPropertyKey<?>, Object> entry : properties.entrySet()) {
                ((LaunchPropertyKey) entry.getKey()).getParser().write(propertiesJson, entry.getKey().getKey(), entry.getValue());
            }
            json.put("properties", propertiesJson);
        }
        return json;
    }

    /**
     * Missing fields become EMPTY or null, so reading resets everything except recentTask and,
     * when the JSON has no properties, the existing properties map. Unknown property names and
     * values that fail to parse are dropped one at a time. The result is always true.
     */
    public boolean fromJson(JSONObject json) throws JSONException {
        type = JsonUtil.parse(json, "type", LaunchTypeEnum.EMPTY);
        title = JsonUtil.parse(json, "title", (String) null);
        icon = JsonUtil.parse(json, "icon", (String) null);
        data = JsonUtil.parse(json, "data", (String) null);
        if (json.has("properties")) {
            JSONObject propertiesJson = json.getJSONObject("properties");
            properties = new HashMap<LaunchPropertyKey<?>, Object>();
            for (Iterator<String> iterator = propertiesJson.keys(); iterator.hasNext(); ) {
                String key = iterator.next();
                LaunchPropertyKey<?> propertyKey = LaunchPropertyKey.valueOf(key);
                if (propertyKey != null) {
                    try {
                        properties.put(propertyKey, propertyKey.getParser().parse(propertiesJson, propertyKey.getKey()));
                    } catch (Exception e) {
                    }
                }
            }
        }
        return true;
    }

    /**
     * Returns the leading number of the pipe form, or 0 for JSON. A value starting with "{" that
     * fails to parse as JSON is logged and then read as the pipe form.
     */
    public int fromURI(String value) {
        if (value.startsWith("{")) {
            try {
                fromJson(new JSONObject(value));
                return 0;
            } catch (Exception e) {
                SLF.e("Launch.fromURI", e);
            }
        }

        int on = 0;
        try {
            // Example: "1|APPLICATION|Title||pkg" gives 1, type APPLICATION, title "Title", no
            // icon and data "pkg"; split drops trailing empty parts, hence the length checks.
            String[] parts = value.split("\\" + SEPARATOR);
            on = Integer.parseInt(parts[0]);
            type = LaunchTypeEnum.valueOf(parts[1]);
            title = parts.length > 2 && parts[2].length() > 0 ? parts[2] : null;
            icon = parts.length > 3 && parts[3].length() > 0 ? parts[3] : null;
            data = parts.length > 4 && parts[4].length() > 0 ? parts[4] : null;

            // For a launch pad, data holds the position name; a missing or unknown name falls back
            // to CENTER.
            if (type == LaunchTypeEnum.LAUNCHPAD) {
                LaunchpadTypeEnum position = LaunchpadTypeEnum.CENTER;
                try {
                    position = LaunchpadTypeEnum.valueOf(data);
                } catch (Exception e) {
                }
                setLaunchpadPosition(position);
            }
        } catch (Exception e) {

        }
        // After a malformed value, the fields parsed before the failure stay set and the number
        // read so far, or 0, is returned.
        return on;
    }

    public String getData() {
        return data;
    }

    public void setLaunchpadPosition(LaunchpadTypeEnum position) {
        setProperty(LaunchPropertyKey.POSITION, position);
    }

    public Intent getApplicationIntent(Context context) {
        // Data in the form "package#activity" gives an explicit MAIN intent for that activity; a
        // bare package asks the package manager for its launch intent.
        String[] parts = data.split("#");
        if (parts.length > 1) {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClassName(parts[0], parts[1]);
            return intent;
        } else {
            return context.getPackageManager().getLaunchIntentForPackage(data);
        }
    }

    public String getApplicationPackage() {
        // A recent task, when set, decides the package; otherwise it is the part of data before
        // "#", or all of data.
        if (recentTask != null) {
            return recentTask.baseIntent.getComponent().getPackageName();
        } else {
            String[] parts = data.split("#");
            if (parts.length > 1) {
                return parts[0];
            } else {
                return data;
            }
        }
    }

    public void setApplication(Context context, ActivityManager.RecentTaskInfo recentTask) {
        // An unknown package leaves an empty title. The icon is stored as "package#$id" with the
        // resolved activity's numeric icon resource, which getIconDrawable reads back as a raw id;
        // if no activity resolves, icon keeps its earlier value.
        PackageManager packageManager = context.getPackageManager();
        try {
            this.title = packageManager.getApplicationLabel(packageManager.getApplicationInfo(recentTask.baseIntent.getComponent().getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            this.title = "";
        }
        ResolveInfo info = packageManager.resolveActivity(recentTask.baseIntent, PackageManager.MATCH_DEFAULT_ONLY);
        SLF.v("Launch: " + recentTask.baseIntent.getComponent() + " " + title + " " + info);
        if (info != null) {
            this.icon = recentTask.baseIntent.getComponent().getPackageName() + "#$" + info.getIconResource();
        }
        this.recentTask = recentTask;
    }

    public ActivityManager.RecentTaskInfo getRecentTask() {
        return recentTask;
    }

    public int getIconId() {
        // Actions use their ActionEnum icon, launch pads this app's launch pad drawable, and every
        // other type a platform drawable.
        if (type == LaunchTypeEnum.ACTION) {
            return ActionEnum.valueOf(data).getIcon();
        } else if (type == LaunchTypeEnum.LAUNCHPAD) {
            return R.drawable.ic_launchpad;
        } else {
            return android.R.drawable.alert_dark_frame;
        }
    }

    /**
     * Null for non-action types, and, after logging, for data that names no ActionEnum constant.
     */
    public ActionEnum getAction() {
        if (getType() == LaunchTypeEnum.ACTION) {
            try {
                return ActionEnum.valueOf(getData());
            } catch (Exception e) {
                SLF.e("Action mapping not found: " + getData(), e);
            }
        }
        return null;
    }

    /**
     * Replaces any earlier value stored for the key.
     */
    public <T> void setProperty(LaunchPropertyKey<T> key, T value) {
        if (properties == null) {
            properties = new HashMap<LaunchPropertyKey<?>, Object>();
        }
        properties.put(key, value);
    }

    /**
     * A stored null and a missing key both give the key's default; the unchecked cast relies on
     * setProperty and the key's parser storing values of the key's type.
     */
    @SuppressWarnings("unchecked")
    public <T> T getProperty(LaunchPropertyKey<T> key) {
        T property = (T) (properties != null ? properties.get(key) : null);
        return property != null ? property : key.getDefaultValue();
    }

    /**
     * Stores the bytes in the same "bitmap#" Base64 form that getIconDrawable decodes with
     * BitmapFactory.
     */
    public void setIconPng(byte[] imageBytes) {
        icon = "bitmap#" + Base64.encodeToString(imageBytes, Base64.DEFAULT);
    }

    /**
     * The string must follow one of the icon formats that getIconDrawable parses.
     */
    public void setIconData(String icon) {
        this.icon = icon;
    }

    public String getIconData() {
        return icon;
    }
}

/*
 * Hides and shows the Android system bar by stopping and restarting the systemui service through
 * root or init-level shell commands. The path depends on whether Build.MODEL is in LEGACY_MODEL
 * and on the ICS version check. Visibility combines a stored flag in PropertiesRepository with two
 * in-memory markers, the busybox flag and a lazily created hide thread, and isSystemBarVisible
 * merges all three. The toggle, hide and show methods read it first, share one 500 ms cooldown and
 * are synchronized on the class. After a change they refresh the service icon and the gesture
 * activity status. The recent-apps, notification-panel and navigation-bar helpers reuse the same
 * commands.
 */
package com.ralvaria.gc.util;

import android.app.ActivityManager;
import android.app.WallpaperManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.ralvaria.gc.BackgroundService;
import com.ralvaria.gc.view.GestureActivity;
import com.ralvaria.gc.UIHandler;
import com.ralvaria.slf.SLF;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class SystemBarUtil {
    /**
     * Minimum gap in milliseconds between two accepted hide or show requests, measured against
     * lastTime.
     */
    private static final long COOLDOWN = 500;

    /**
     * Time of the last accepted hide or show. It starts at 0, so the first request always passes
     * the cooldown.
     */
    private static long lastTime = 0;
    /**
     * Created by getHideThread on first use and then kept. showSystemBarLegacy only asks it to
     * quit; it never clears the field.
     */
    private static HideBarThread hideBarThread = null;

    /**
     * While true, isSystemBarVisible reports hidden whatever the stored flag says. It is set once
     * the busybox loop script is launched and cleared once the lock file removal is issued.
     */
    private static boolean hiddenWithBusybox = false;

    /**
     * Build.MODEL values that take the hideSystemBarLegacy/showSystemBarLegacy paths. The match is exact and
     * case-sensitive.
     */
    private static final Set<String> LEGACY_MODEL = new HashSet<String>(
            Arrays.asList("GT-I9300", "GT-I9305", "GT-N7100", "GT-N7105", "SGH-I317", "SGH-I747", "PadFone 2",
                    "SGH-T889", "sgh-t989", "GT-P3100", "SPH-L710", "IM-A830S"));

    /**
     * Picks the opposite of the current visibility and returns the result of the chosen method,
     * which is the unchanged visibility if the cooldown blocked the request.
     */
    public synchronized static boolean toggleSystemBar(Context context, boolean showMessage) {
        if (!isSystemBarVisible(context)) {
            return showSystemBar(context, showMessage);
        } else {
            return hideSystemBar(context, showMessage);
        }
    }

    /**
     * The context of the first caller is the one handed to the single shared thread.
     */
    private synchronized static HideBarThread getHideThread(Context context) {
        if (hideBarThread == null) {
            hideBarThread = new HideBarThread(context);
        }
        return hideBarThread;
    }

    /**
     * Acts only when adb is enabled, the cooldown has elapsed and the bar is visible, and it
     * returns false after hiding. Otherwise it returns wasVisible: for example, a call 300 ms
     * after a show fails 300 > 500 and returns true with nothing changed.
     */
    public synchronized static boolean hideSystemBar(final Context context, final boolean showMessage) {
        final boolean wasVisible = isSystemBarVisible(context);
        long currentTime = System.currentTimeMillis();
        if (ProcessUtil.isAdbEnabled(context)) {
            if (currentTime - lastTime > COOLDOWN && wasVisible) {
                lastTime = currentTime;
                // The stored flag and toast are set before any shell command runs, so the flag
                // says hidden even if the commands below fail, since their exceptions are only
                // logged.
                PropertiesRepository.getInstance(context).setStatusBarVisible(context, false);
                if (showMessage) {
                    UIHandler.showToast(context, "Full Screen: ON");
                }

                // Legacy models return early through hideSystemBarLegacy, which updates the icon and
                // status itself.
                if (LEGACY_MODEL.contains(Build.MODEL)) {
                    return hideSystemBarLegacy(context, showMessage);
                } else if (!VersionUtil.isIcs()) {
                    try {
                        RootAppUtil.RootContext root = RootAppUtil.getRootContext(context);
                        root.runCommand("kill com.android.systemui");
                    } catch (Exception e1) {
                        SLF.e("SystemBarUtil.hideSystemBar", e1);
                    }
                } else {
                    final WallpaperManager wallpaperManager = (WallpaperManager) context.getSystemService(Context.WALLPAPER_SERVICE);

                    // Captured only when no live wallpaper is set; a null drawable makes the
                    // background task skip the restore.
                    final Drawable wallpaper = wallpaperManager.getWallpaperInfo() == null? wallpaperManager.getDrawable(): null;

                    Log.d("WPP", "kill");
                    // Issued on the calling thread before the background task is created, so the
                    // wallpaper re-apply always follows it.
                    ProcessUtil.execAsInit(context, "service call activity 42 s16 com.android.systemui");
                    Log.d("WPP", "after kill");
                    // Running the re-apply in the background keeps its sleeps out of this
                    // synchronized method.
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... params) {
                            Log.d("WPP", "doInBackground start");

                            if (wallpaper != null) {
                                try {
                                    // set bitmap multiple times until we ensure that it is the expected one
                                    Log.d("WPP", "before convert");
                                    Bitmap bitmap = convertToBitmap(wallpaper);

                                    // At most 5 attempts, stopping at the first whose read-back
                                    // bitmap matches. A miss sleeps 100 ms, so five misses cost
                                    // 500 ms and then end silently.
                                    for (int i = 0; i < 5; i++) {
                                        Log.d("WPP", "set " + i);
                                        wallpaperManager.setBitmap(bitmap);
                                        Log.d("WPP", "check " + i);
                                        if (bitmap.sameAs(convertToBitmap(wallpaperManager.getDrawable()))) {
                                            Log.d("WPP", "done " + i);
                                            break;
                                        }
                                        Log.d("WPP", "bad, sleep " + i);
                                        Thread.sleep(100);
                                    }
                                } catch (Exception e) {
                                    // Any failure, including an interrupt during the sleep, ends
                                    // the retries for this run.
                                    e.printStackTrace();
                                }
                            }
                            Log.d("WPP", "doInBackground end");
                            return null;
                        }
                    }.execute();
                }

                // Reached by both non-legacy branches; the legacy branch does the same updates
                // inside hideSystemBarLegacy.
                BackgroundService.updateIcon(context);
                GestureActivity.updateStatus(false);
                return false;
            }
        } else {
            SLF.v("hideSystemBar ignored, adb disabled");
        }

        return wasVisible;
    }

    /**
     * Has no cooldown or adb check of its own and always returns false, so a direct caller gets no
     * sign of failure.
     */
    public synchronized static boolean hideSystemBarLegacy(Context context, final boolean showMessage) {
        if (!VersionUtil.isIcs()) {
            try {
                RootAppUtil.RootContext root = RootAppUtil.getRootContext(context);
                root.runCommand("kill com.android.systemui");
            } catch (Exception e1) {
                SLF.e("SystemBarUtil.hideSystemBar", e1);
            }
        } else {

            // The root script kills systemui once a second for as long as the lock file exists.
            // After showSystemBarLegacy deletes the file, the loop ends and the script starts the
            // service again.
            if (PropertiesRepository.getInstance(context).isUseBusyBox()) {
                try {
                    // The busybox binary is expected directly inside the app's files directory.
                    String busyBoxPrefix = context.getFilesDir().getAbsolutePath() + '/';
                    ProcessUtil.execAsStatusBarRoot(
                            "touch /sdcard/gmdbar-lock\n" +
                                    "while [ -f /sdcard/gmdbar-lock ]\n" +
                                    "do\n" +
                                    busyBoxPrefix + "busybox killall com.android.systemui\n" +
                                    "sleep 1\n" +
                                    "done\n" +
                                    "LD_LIBRARY_PATH=/vendor/lib:/system/lib am startservice -n com.android.systemui/.SystemUIService\n"
                    );
                    // Reached only if launching the script did not throw.
                    hiddenWithBusybox = true;
                } catch (Exception e) {
                    SLF.e("hide with busybox", e);
                }
            } else {
                // The thread is started only when it is not already running, so repeated hides do
                // not start a second loop around the same runnable.
                if (!getHideThread(context).isRunning()) {
                    new Thread(getHideThread(context)).start();
                }
            }
        }

        BackgroundService.updateIcon(context);
        GestureActivity.updateStatus(false);

        return false;
    }

    /**
     * A BitmapDrawable returns its own bitmap. Any other drawable is drawn into a new ARGB_8888
     * bitmap at its intrinsic size; a drawable without one reports -1, and createBitmap then
     * throws, which the callers' catch blocks absorb.
     */
    private static Bitmap convertToBitmap(Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Unlike hide, it has no adb check. It acts only when the bar is hidden and the cooldown has
     * elapsed, returns true after issuing the start commands, and otherwise returns wasVisible.
     */
    public synchronized static boolean showSystemBar(Context context, boolean showMessage) {
        long currentTime = System.currentTimeMillis();
        boolean wasVisible = isSystemBarVisible(context);
        if (currentTime - lastTime > COOLDOWN && !wasVisible) {
            lastTime = currentTime;
            PropertiesRepository.getInstance(context).setStatusBarVisible(context, true);
            if (showMessage) {
                UIHandler.showToast(context, "Full Screen: OFF");
            }

            if (LEGACY_MODEL.contains(Build.MODEL)) {
                return showSystemBarLegacy(context, showMessage);
            } else if (!VersionUtil.isIcs()) {
                ProcessUtil.execAsInit(context,
                        "am startservice -n com.android.systemui/.SystemUIService");
            } else {
                // On ICS and later the start is tried twice: once as the app, then through init
                // with the vendor and system library paths set.
                ProcessUtil.execAsApp("am startservice -n com.android.systemui/.SystemUIService");
                ProcessUtil.execAsInit(context,
                        "LD_LIBRARY_PATH=/vendor/lib:/system/lib am startservice -n com.android.systemui/.SystemUIService");
            }

            BackgroundService.updateIcon(context);
            GestureActivity.updateStatus(true);
            return true;
        } else {
            return wasVisible;
        }
    }

    /**
     * Show path for LEGACY_MODEL devices. On ICS and later it undoes both hide mechanisms of
     * hideSystemBarLegacy unconditionally, then starts systemui. Always returns true.
     */
    public synchronized static boolean showSystemBarLegacy(Context context, boolean showMessage) {
        if (!VersionUtil.isIcs()) {
            ProcessUtil.execAsInit(context,
                    "am startservice -n com.android.systemui/.SystemUIService");
        } else {
            try {
                ProcessUtil.execAsInit(context,
                        "rm /sdcard/gmdbar-lock\n"
                );
                // Cleared only if issuing the removal did not throw. Otherwise isSystemBarVisible
                // keeps reporting hidden.
                hiddenWithBusybox = false;
            } catch (Exception e) {
                SLF.e("show with busybox", e);
            }

            // Both hide mechanisms are undone whichever one was used, so no record of the chosen
            // path is needed.
            if (hideBarThread != null) {
                hideBarThread.quit();
            }

            ProcessUtil.execAsApp("am startservice -n com.android.systemui/.SystemUIService");
            ProcessUtil.execAsInit(context,
                    "LD_LIBRARY_PATH=/vendor/lib:/system/lib am startservice -n com.android.systemui/.SystemUIService");

        }

        BackgroundService.updateIcon(context);
        GestureActivity.updateStatus(true);
        return true;
    }

    /**
     * @param context context
     * @return false while the bar is kept hidden by busybox or the hide thread, otherwise the stored visibility
     */
    public static boolean isSystemBarVisible(Context context) {
        // The thread counts as hiding only while running and not told to quit, so the bar reads
        // visible as soon as quit() is called. The call also creates the thread if it does not
        // exist yet.
        if (hiddenWithBusybox || (getHideThread(context).isRunning() && !getHideThread(context).getQuit())) {
            return false;
        } else {
            return PropertiesRepository.getInstance(context).isStatusBarVisible();
        }
    }


    /**
     * If the bar is hidden, it is shown first and the caller is blocked for 2 s. The sleep happens
     * even when the cooldown makes showSystemBar do nothing. The method always returns true.
     */
    public static boolean recentAppsList(Context context) {
        if (!isSystemBarVisible(context)) {
            showSystemBar(context, false);

            try {
                // give the system bar time to come back before opening the recent apps list
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        try {
            RootAppUtil.RootContext root = RootAppUtil.getRootContext(context);

            root.runCommand("recentapps");
        } catch (Exception e) {
            SLF.e("Error SystemBarUtil.recentAppsList", e);
        }

        return true;
    }

    /**
     * notificationArea is appended to the expandbar command. On Lollipop with area 1, the command
     * is sent twice, 500 ms apart. The method always returns true.
     */
    public static boolean notificationPanel(Context context, int notificationArea) {
        if (!isSystemBarVisible(context)) {
            showSystemBar(context, false);

            try {
                // give the system bar time to come back before expanding it
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }

        try {
            RootAppUtil.RootContext root = RootAppUtil.getRootContext(context);

            if (VersionUtil.isLollipop() && notificationArea == 1) {
		root.runCommand("expandbar 1");
		// in some cases second call is needed
		Thread.sleep(500);
                root.runCommand("expandbar 1");
            } else {
                root.runCommand("expandbar " + notificationArea);
            }
        } catch (Exception e) {
            SLF.e("Error SystemBarUtil.notificationPanel", e);
        }

        return true;
    }

    /**
     * Scans every running service and returns the pid of the first whose class is SystemUIService.
     * It returns -1 if no match is found, the manager is null or any exception occurs.
     */
    private static int getSystemUiPid(Context context) {
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

            if (am != null) {
                List<ActivityManager.RunningServiceInfo> runningServiceInfos = am.getRunningServices(Integer.MAX_VALUE);
                if (runningServiceInfos != null) {
                    Iterator<ActivityManager.RunningServiceInfo> iterator = runningServiceInfos.iterator();
                    while (iterator.hasNext()) {
                        ActivityManager.RunningServiceInfo next = iterator.next();
                        if ("com.android.systemui.SystemUIService".equals(next.service.getClassName())) {
                            return next.pid;
                        }
                    }
                }
            }
        } catch (Exception e) {
            SLF.e("Could not get status bar pid", e);
        }

        return -1;
    }


    /**
     * Writes the mainkeys property, 1 when hiding and 0 when showing, then restarts systemui by
     * pid in the background and re-applies a captured static wallpaper once. Nothing stops two
     * calls from running their background tasks at once.
     */
    public static void hideNavigationBar(final Context context, boolean hide) {
        RootAppUtil.RootContext root = RootAppUtil.getRootContext(context);

        final WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        final Display defaultDisplay = windowManager.getDefaultDisplay();

        if (hide) {
            root.runCommand("sysprop qemu.hw.mainkeys 1");
        } else {
            root.runCommand("sysprop qemu.hw.mainkeys 0");
        }

        root.runCommand("fds " + defaultDisplay.getDisplayId() + " -1 -1");

        final WallpaperManager wallpaperManager = (WallpaperManager) context.getSystemService(Context.WALLPAPER_SERVICE);

        final Drawable wallpaper = wallpaperManager.getWallpaperInfo() == null ? wallpaperManager.getDrawable() : null;

        // Read on the calling thread, before the background task starts. -1 (not found) kills
        // nothing.
        final int pid = getSystemUiPid(context);

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                // Skips the kill for -1, meaning not found, and also for 0.
                if (pid > 0) {
                    ProcessUtil.execAsInit(context, "kill " + pid);
                }

                Log.d("WPP", "doInBackground start");
                if (wallpaper != null) {
                    try {
                        // set bitmap until we ensure that it is the expected one
                        Log.d("WPP", "before convert");
                        Bitmap bitmap = convertToBitmap(wallpaper);

                        // Allows a single attempt. A mismatch still sleeps 100 ms before the loop
                        // ends with the wallpaper unconfirmed.
                        final int MAX_COUNT = 1;
                        for (int i = 0; i < MAX_COUNT; i++) {
                            Log.d("WPP", "set " + i);
                            wallpaperManager.setBitmap(bitmap);
                            Log.d("WPP", "check " + i);
                            if (bitmap.sameAs(convertToBitmap(wallpaperManager.getDrawable()))) {
                                Log.d("WPP", "done " + i);
                                break;
                            }
                            Log.d("WPP", "bad, sleep " + i);
                            Thread.sleep(100);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Log.d("WPP", "doInBackground end");

                return null;
            }
        }.execute();
    }


}

package com.ralvaria.gc.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.ralvaria.gc.setup.RootAvailableTask;
import com.ralvaria.slf.SLF;

import eu.chainfire.libsuperuser.Debug;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Static holder for long-lived root shells: systemAppShell and initRootShell from init, plus
 * recentAppShell and keyboardShell. It also holds the event-pause flag. Most methods are
 * synchronized on the class, so commands from different threads do not interleave on one shell.
 */
public class ProcessUtil {

    public static final String SU_CMD = "su";

    private static final String SUPERSU_INIT_SHELL_CMD = "su -cn u:r:init_shell:s0";

    private static final String SUPERSU_SYSTEM_APP_SHELL_CMD = "su -cn u:r:system_app:s0";

    private static volatile String suVersion;

    private static volatile String systemAppShellCmd;

    private static Shell systemAppShell;

    private static Shell initRootShell;

    private static Shell recentAppShell;

    private static boolean launchPadStarted;

    /**
     * Runs once per process. The version travels back through the su_version system property, not
     * through the process output.
     */
    private static synchronized String getSuVersion(Context context) {
        if (suVersion == null) {
            try {
                // This value is set before the exec, so if exec or waitFor throws, "undefined"
                // stays cached and su is not probed again.
                suVersion = "undefined";
                Process process = Runtime.getRuntime().exec(SU_CMD);
                // The trailing "exit" ends the su session so that waitFor below can return.
                process.getOutputStream().write("setprop su_version \"$(su -v)\"\nexit\n"
                                                        .getBytes());
                process.waitFor();
                suVersion = SystemPropertiesProxy.get(context, "su_version");
                SLF.d("su_version: " + suVersion);
            }
            catch (IOException e) {}
            catch (InterruptedException e) {}
        }
        return suVersion;
    }

    public static synchronized String getSystemAppShellCmd(Context context) {
        return SU_CMD;
    }

    private static boolean consumeEvents;

    private static Boolean rootAvailable;

    /**
     * Returns true at once when systemAppShell already exists, with no new probe. Otherwise it
     * opens an su shell and runs "id". Root counts as granted only when the first output line
     * contains "uid=0". On refusal or any exception the field is left null, so the next call
     * probes again.
     */
    public static synchronized boolean init(Context context) {
        Debug.setDebug(false);
        if (systemAppShell == null) {
            SLF.v("ProcessUtil init");
            boolean rootAccess;
            try {
                systemAppShell = new Shell("su");
                List<String> result = systemAppShell.execAndJoin(context, "id");
                boolean rootAccessRejected;
                SLF.v("ProcessUtil execAndJoin");
                // No output at all means su was denied or never answered.
                if (result == null || result.isEmpty()) {
                    SLF.d("Can't get Root Access or Root Access denied by user");
                    rootAccess = false;
                    rootAccessRejected = true;
                } else if (!result.get(0).contains("uid=0")) {
                    SLF.d("Root Access Rejected: " + result.toString());
                    rootAccess = false;
                    rootAccessRejected = true;
                } else {
                    // The init shell is opened only after root is confirmed, so it is non-null
                    // whenever this probe succeeded.
                    initRootShell = new Shell("su");
                    SLF.d(result.toString());
                    SLF.d("Root Access Granted");
                    rootAccessRejected = false;
                    rootAccess = true;
                }
                // The rejected shell is closed and the field cleared; otherwise the next init call
                // would report true.
                if (rootAccessRejected) {
                    systemAppShell.exec(context, "exit");
                    systemAppShell = null;
                }
            }
            catch (Exception e) {
                systemAppShell = null;
                rootAccess = false;
                SLF.d("Root access rejected [" + e.getClass().getName() + "] : " + e.getMessage());
            }
            return rootAccess;
        }
        return true;
    }

    /**
     * Returns the output lines only when waitForOutput is true, and null otherwise or on failure.
     */
    public static synchronized List<String> execAsSystemApp(Context context,
                                                            boolean waitForOutput,
                                                            String... commands) {
        try {
            init(context);

            if (waitForOutput) {
                return systemAppShell.execAndJoin(context, commands);
            } else {
                systemAppShell.exec(context, commands);
            }
        }
        catch (Exception e) {
            // Any failure closes both shells so the next call reopens them. A null context leaves
            // the event-pause flag unchanged.
            destroy(null);
            SLF.e("execAsSystemApp:" + Arrays.asList(commands), e);
        }
        return null;
    }

    public static synchronized List<String> execAsInit(Context context,
                                                       boolean waitForOutput,
                                                       String... commands) {
        try {
            init(context);

            if (waitForOutput) {
                return initRootShell.execAndJoin(context, commands);
            } else {
                initRootShell.exec(context, commands);
            }
        }
        catch (Exception e) {
            destroy(null);
            SLF.e("execAsInit:" + Arrays.asList(commands), e);
        }
        return null;
    }

    /**
     * Fire-and-forget. It returns silently when root is not available.
     */
    public static synchronized void execAsSystemApp(Context context, String... commands) {
        try {
            if (!init(context)) {
                return;
            }
            systemAppShell.exec(context, commands);
        }
        catch (Exception e) {
            SLF.e("execAsSystemApp:" + Arrays.asList(commands), e);
            destroy(null);
        }
    }

    /**
     * Same contract as the system-app variant, but it runs on the init shell.
     */
    public static synchronized void execAsInit(Context context, String... commands) {
        try {
            if (!init(context)) {
                return;
            }
            initRootShell.exec(context, commands);
        }
        catch (Exception e) {
            SLF.e("execAsInit:" + Arrays.asList(commands), e);
            destroy(null);
        }
    }

    /**
     * Runs without root and blocks until the process exits. The exit code is ignored, so true only
     * means the command could be started.
     */
    public static synchronized boolean execAsApp(String command) {
        try {
            Runtime.getRuntime().exec(command).waitFor();
            return true;
        }
        catch (Exception e) {
            SLF.e("exec", e);
            return false;
        }
    }

    /**
     * getBBPath ends with a space, so the command is appended as busybox arguments.
     */
    public static void execAsBusyBox(Context context, String command) {
        execAsInit(context, getBBPath(context) + command);
    }

    /**
     * The context may be null; then the shells are closed but event pausing is not lifted.
     */
    public static synchronized void destroy(Context context) {
        SLF.v("ProcessUtil destroy");
        if (systemAppShell != null) {
            systemAppShell.destroy(context);
            systemAppShell = null;
        }
        if (initRootShell != null) {
            initRootShell.destroy(context);
            initRootShell = null;
        }
        if (ProcessUtil.consumeEvents && context != null) {
            setConsumeEvents(context, false);
        }
    }

    public static boolean isAdbEnabled(Context context) {
        return true;
    }

    /**
     * Only the exact value "1" counts; a missing setting reads as null and gives false.
     */
    public static boolean isAdbSettingEnabled(Context context) {
        String enabled = Settings.Secure.getString(context.getContentResolver(), "adb_enabled");
        return enabled != null && enabled.equals("1");
    }

    /**
     * While events are being consumed, the pause is lifted for the injection and set again
     * afterwards. If an exception occurs in between, the pause stays lifted while consumeEvents is
     * still true.
     */
    public static synchronized boolean execKeyEvent(Context context, int keyCode) {
        try {
            RootAppUtil.RootContext rootContext = RootAppUtil.getRootContext(context);
            if (consumeEvents) {
                rootContext.runCommand("pauseEvents 0");
            }
            // On these three models the key goes through "input keyevent" in the root shell
            // instead of the helper's keycode command.
            if (Build.MODEL.equals("GT-N5100") || Build.MODEL.equals("GT-N5110")
                || Build.MODEL.equals("GT-N5120")) {
                execAsSystemApp(context, "input keyevent " + keyCode);
            } else {
                rootContext.runCommand("keycode " + keyCode);
            }
            if (consumeEvents) {
                rootContext.runCommand("pauseEvents 1");
            }
            return true;
        }
        catch (Exception e) {
            SLF.e("ProcessUtil.execKeyEvent", e);
            return false;
        }
    }

    /**
     * Does nothing when withOutputRecording is false or root is refused.
     */
    public static synchronized void execKeyEvent(Context context, int keyCode, boolean withOutputRecording) {
        if (withOutputRecording && init(context)) {
            systemAppShell.startOutputRecording();
            execKeyEvent(context, keyCode);
            systemAppShell.stopOutputRecording(true);
        }
    }

    /**
     * Presses every key in the given order, holds them, then releases them in the same order. For
     * keys A and B the sequence is down A, down B, wait, up A, up B.
     */
    public static synchronized boolean execLongKeyEvent(Context context, int... keyCodes) {
        try {
            RootAppUtil.RootContext rootContext = RootAppUtil.getRootContext(context);
            if (consumeEvents) {
                rootContext.runCommand("pauseEvents 0");
            }
            for (int keyCode : keyCodes) {
                rootContext.runCommand("keycodedown " + keyCode);
            }
            // The 1000 ms hold is what makes this a long press.
            Thread.sleep(1000);
            for (int keyCode : keyCodes) {
                rootContext.runCommand("keycodeup " + keyCode);
            }
            if (consumeEvents) {
                rootContext.runCommand("pauseEvents 1");
            }
            return true;
        }
        catch (Exception e) {
            SLF.e("ProcessUtil.execLongKeyEvent", e);
            return false;
        }
    }

    /**
     * The parameter order differs from the other key methods: the context comes last.
     */
    public static synchronized boolean execKeyEventMeta(int keyCode,
                                                        int metaState,
                                                        Context context) {
        try {
            RootAppUtil.RootContext rootContext = RootAppUtil.getRootContext(context);
            if (consumeEvents) {
                rootContext.runCommand("pauseEvents 0");
            }
            rootContext.runCommand("keycodemeta " + keyCode + " " + metaState);
            if (consumeEvents) {
                rootContext.runCommand("pauseEvents 1");
            }
            return true;
        }
        catch (Exception e) {
            SLF.e("ProcessUtil.execKeyEventMeta", e);
            return false;
        }
    }

    /**
     * The flag changes only after the helper command succeeds, so a failure keeps the previous
     * value.
     */
    public static void setConsumeEvents(Context context, boolean consume) {
        try {
            SLF.raw("raw consume: " + consume);
            RootAppUtil.getRootContext(context).runCommand("pauseEvents " + (consume ? "1" : "0"));
            ProcessUtil.consumeEvents = consume;
        }
        catch (Exception e) {
            SLF.e("ProcessUtil.setConsumeEvents", e);
        }
    }

    public static synchronized boolean isConsumeEvents() {
        return ProcessUtil.consumeEvents;
    }

    /**
     * The trailing space lets a command be appended directly, e.g. ".../files/busybox pkill".
     */
    public static String getBBPath(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/busybox ";
    }

    public static String getGrepPath(Context context) {
        // Below API 18 grep comes from the bundled busybox. From 18 on the system grep is used, so
        // the prefix is empty.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 ? getBBPath(context) : "";
    }

    /**
     * Builds "NAME=value" pairs from this process's environment.
     */
    private static String[] getEnvp() {
        ArrayList<String> pairs = new ArrayList<String>();

        Map<String, String> env = System.getenv();
        for (String envName : env.keySet()) {
            String value = env.get(envName);
            pairs.add(envName + "=" + value);
        }
        return pairs.toArray(new String[0]);
    }

    /**
     * Below API 18 it uses busybox pkill. Otherwise it greps the ps listing and kills every pid
     * found. grep matches procName anywhere in a line, so substring matches are killed too.
     */
    public static void killall(Context context, final String procName) {
        init(context);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            execAsSystemApp(context, true, getBBPath(context) + "busybox pkill " + procName);
        } else {
            try {
                // Without the init shell (root refused) nothing is killed.
                if (initRootShell != null) {
                    // Output recording captures the ps listing so it can be read back line by line
                    // below.
                    initRootShell.startOutputRecording();
                    execAsInit(
                            context,
                            "ps|" + getGrepPath(context) + "grep " + procName);
                    TextUtils.SimpleStringSplitter splitter = new TextUtils.SimpleStringSplitter(' ');
                    while (true) {
                        // A null line ends the loop.
                        String line = initRootShell.getOutputLine(1000);
                        if (line == null) {
                            break;
                        }
                        // Each line has its own try block, so a header or a non-numeric column
                        // skips only that line.
                        try {
                            SLF.v("killall: " + line);
                            splitter.setString(line);
                            // skip the user column, the first non-empty column after it is the pid
                            splitter.next();
                            for (Iterator<String> i = splitter; i.hasNext(); ) {
                                String next = i.next();
                                // Runs of spaces produce empty tokens, which are skipped.
                                if (next.length() > 0) {
                                    int pid = Integer.parseInt(next);
                                    SLF.v("killproc: " + pid);
                                    execAsInit(
                                            context,
                                            "kill -9 " + pid);
                                    break;
                                }
                            }
                        }
                        catch (Exception e) {
                            SLF.e("killall", e);
                        }
                    }
                }
            }
            catch (Exception e) {
                SLF.e("killall", e);
            } finally {
                // Recording is stopped in every case so later commands on this shell are not
                // captured.
                if (initRootShell != null) {
                    initRootShell.stopOutputRecording(false);
                }
            }
        }
    }

    /**
     * Returns the default status when immersive mode is used or the root shell was never opened;
     * init is not called here. Flags are only ever switched on.
     */
    @SuppressLint("InlinedApi")
    public static WindowPolicyStatus getWindowPolicyStatus(Context context) {
        WindowPolicyStatus result = new WindowPolicyStatus();
        if (VersionUtil.useImmersiveMode(context)) {
            return result;
        }
        if (systemAppShell == null) {
            return result;
        }
        try {
            systemAppShell.startOutputRecording();
            execAsSystemApp(
                    context,
                    "dumpsys window policy|cat");
            while (true) {
                String line = systemAppShell.getOutputLine(1000);
                if (line == null) {
                    break;
                }
                if (line.contains("mTopIsFullscreen=true")) {
                    result.setFullScreen(true);
                }
                if (line.contains("mLastFocusNeedsMenu=true")) {
                    result.setMenuVisible(true);
                }
            }
        }
        catch (Exception e) {
            SLF.e("getWindowPolicyStatus", e);
        } finally {
            try {
                if (systemAppShell != null) {
                    systemAppShell.stopOutputRecording(false);
                }
            }
            catch (Exception e) {}
        }
        return result;
    }

    /**
     * The shell is created lazily and kept across calls. Reading stops once maxTasks tasks have
     * been accepted, counting accepted tasks, not dumped records.
     */
    @SuppressLint("InlinedApi")
    public static List<ActivityManager.RecentTaskInfo> dumpRecentTasks(Context context,
                                                                       boolean includeHome,
                                                                       int maxTasks) {
        RecentAppDumpParser parser = new RecentAppDumpParser(includeHome);

        try {
            if (recentAppShell == null) {
                if (VersionUtil.isLollipop()) {
                    recentAppShell = new Shell(getSystemAppShellCmd(context));
                } else {
                    recentAppShell = new Shell(SU_CMD);
                }
            }
            recentAppShell.startOutputRecording();

            recentAppShell.exec(context, "dumpsys activity r|cat");
            while (true) {
                String line = recentAppShell.getOutputLine(1000);
                if (line == null) {
                    break;
                }
                parser.parseLine(line);
                if (parser.getRecentTasks().size() >= maxTasks) {
                    break;
                }
            }

            // A null line flushes the last pending record; without it the final task in the dump
            // would never be offered.
            parser.parseLine(null);
        }
        catch (Exception e) {
            SLF.e("ProcessUtil.dumpRecentTasks", e);
        } finally {
            try {
                recentAppShell.stopOutputRecording(false);
            }
            catch (Exception e) {}
        }
        return parser.getRecentTasks();
    }

    public static void captureEvents(Activity activity, boolean print, String prefix) {
    }

    /**
     * Runs the script in a root shell of its own and returns at once; the shell exits after it.
     */
    public static void execAsStatusBarRoot(String command) throws IOException {
        OutputStream script = Runtime.getRuntime().exec("su").getOutputStream();
        script.write((command + "\nexit\n").getBytes());
        script.close();
    }

    public static boolean isNotificationPanelVisible(Context context) {
        return false;
    }

    /**
     * timestamp records when either field was last set.
     */
    public static class InputState {
        private volatile boolean keyboardVisible;

        private volatile String currentApp;

        private long timestamp;

        public boolean isKeyboardVisible() {
            return keyboardVisible;
        }

        public void setKeyboardVisible(boolean keyboardVisible) {
            this.keyboardVisible = keyboardVisible;
            timestamp = System.currentTimeMillis();
        }

        public String getCurrentApp() {
            return currentApp;
        }

        public void setCurrentApp(String currentApp) {
            this.currentApp = currentApp;
            timestamp = System.currentTimeMillis();
        }

        public long getTimestamp() {
            return timestamp;
        }
    }

    private static Shell keyboardShell;

    /**
     * State is reset first, so every early return reports no keyboard and no app.
     */
    public static synchronized void updateInputState(Context context, InputState state) {
        state.setKeyboardVisible(false);
        state.setCurrentApp(null);
        if (VersionUtil.isSpenMode(context)) {
            return;
        }
        if (!RootAvailableTask.isSuAvailable()) {
            return;
        }
        if (VersionUtil.isLollipop()) {
            try {
                List<String> result =
                        RootAppUtil.getRootContext(context)
                                .runCommandWithOutput("iskeyboardvisible");
                // Visible unless the output is empty or its first line is exactly "0".
                state.setKeyboardVisible(!result.isEmpty() && !result.get(0).equals("0"));

                result = RootAppUtil.getRootContext(context)
                        .runCommandWithOutput("getrecenttasks 1 2 0");
                if (!result.isEmpty()) {
                    String line = result.get(0);
                    // The text after the first ':' is parsed as an intent URI. With no ':',
                    // indexOf gives -1 and the whole line is parsed.
                    Intent intent = Intent.parseUri(
                            line.substring(line.indexOf(':') + 1), 0);
                    if (intent.getComponent() != null) {
                        state.setCurrentApp(intent.getComponent().getPackageName());
                    }
                }
            }
            catch (Exception e) {
                SLF.e("isKeyboardVisible", e);
            }
        } else {
            try {
                if (keyboardShell == null) {
                    keyboardShell = new Shell(SU_CMD);
                }
                keyboardShell.startOutputRecording();
                String command = "dumpsys input_method|cat|" +
                        getGrepPath(context) +
                        "grep -e mShowInputRequested -e fieldId";
                keyboardShell.exec(context, command);
                while (true) {
                    String line = keyboardShell.getOutputLine(2000);
                    if (line == null) {
                        break;
                    }
                    // Skipping ahead stops this line from also being scanned for a package name.
                    if (line.contains("mShowInputRequested=true")) {
                        state.setKeyboardVisible(true);
                        continue;
                    }
                    int packageNamePos = line.indexOf("packageName=");
                    if (packageNamePos >= 0) {
                        int spacePos = line.indexOf(' ', packageNamePos);
                        // "packageName=" is 12 characters and the value ends at the next space.
                        // "packageName=com.example.app fieldId=5" gives "com.example.app". With no
                        // space after the value, substring throws and the read ends in the catch.
                        String packageName = line.substring(packageNamePos + 12, spacePos);
                        state.setCurrentApp(packageName);
                    }
                }
            }
            catch (Exception e) {
                SLF.e("isKeyboardVisible", e);
            } finally {
                try {
                    if (keyboardShell != null) {
                        keyboardShell.stopOutputRecording(true);
                    }
                }
                catch (Exception e) {}
            }
        }
    }

    /**
     * Returns null when the root shell is not open or on error. Otherwise it returns the lines
     * joined by '\n' with no trailing newline, or "" for no output.
     */
    public static String getFileAsString(Context context, String fileName) {
        if (systemAppShell == null) {
            return null;
        }
        try {
            systemAppShell.startOutputRecording();
            execAsSystemApp(
                    context,
                    "cat " + fileName);
            StringBuilder result = new StringBuilder();
            while (true) {
                String line = systemAppShell.getOutputLine(1000);
                if (line == null) {
                    break;
                }
                // The separator goes only between lines: "a" and "b" become "a\nb".
                if (result.length() > 0) {
                    result.append('\n');
                }
                result.append(line);
            }
            return result.toString();
        }
        catch (Exception e) {
            SLF.e("ProcessUtil.getFileAsString", e);
        } finally {
            try {
                if (systemAppShell != null) {
                    systemAppShell.stopOutputRecording(false);
                }
            }
            catch (Exception e) {}
        }
        return null;
    }

    /**
     * Ends with '/', so getDataFile appends the name directly.
     */
    public static String getDataDirPath(Context context) {
        return "/data/data/" + context.getPackageName() + "/files/";
    }

    public static File getDataFile(Context context, String fileName) {
        return new File(getDataDirPath(context) + fileName);
    }

    public static void setLaunchPadStarted(boolean started) {
        launchPadStarted = started;
    }

    public static boolean isLaunchPadStarted() {
        return launchPadStarted;
    }
}

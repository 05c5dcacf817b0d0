/*
 * Tracks the recent-task list so callers can step forward and backward through recently used apps,
 * in the manner of an alt-tab switcher. getRecentList fetches recent tasks, through a root shell
 * command on Lollipop or through ActivityManager otherwise, and cleanUp drops launcher-pad, alert,
 * home and blacklisted entries. altTab, nextApp and prevApp each refresh currentTask from the live
 * list and then move the shared cursor position over actualList, which is a snapshot copy.
 * lastRecent keeps the list that the snapshot came from, so a change in that list can reset the
 * cursor. All state is static, so every caller shares one cursor, and getPrevApp and getNextApp
 * need one of the stepping methods to have filled actualList first.
 */
package com.ralvaria.gc.launch;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.ralvaria.gc.blacklist.BlacklistTypeEnum;
import com.ralvaria.gc.util.RootAppUtil;
import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.slf.SLF;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ApplicationCycleManager {
    /**
     * Number of tasks kept after cleanUp; getRecentList asks the system for five more, so removed
     * entries can still leave up to this many.
     */
    public static final int MAX = 10;
    /**
     * Index into actualList of the app last stepped to; 0 is the newest task.
     */
    private static int position;
    /**
     * Copy of the cleaned recent list that the cursor walks; it is replaced only when a stepping
     * method resets, so it stays stable while the user cycles.
     */
    private static List<ActivityManager.RecentTaskInfo> actualList;
    /**
     * The live list that actualList was copied from, which isListChanged compares against; altTab
     * sets it to null, so the next non-cycling step rebuilds the snapshot.
     */
    private static List<ActivityManager.RecentTaskInfo> lastRecent;
    /**
     * Foreground task as seen by the latest stepping call, taken from the head of the freshly
     * fetched list.
     */
    private static ActivityManager.RecentTaskInfo currentTask;

    public static boolean isSameAsCurrent(ActivityManager.RecentTaskInfo recentTask) {
        // Compares by component through equalTasks, so two null tasks count as the same.
        return equalTasks(currentTask, recentTask);
    }

    /**
     * Wraps an index at most one step outside the list back into range: with 4 entries, -1 becomes
     * 3 and 4 becomes 0. With an empty list, -1 stays -1, so callers still check bounds.
     */
    private static int roundRobin(Context context, int position) {
        if (position < 0) {
            return actualList.size() + position;
        } else if (position >= actualList.size()) {
            return position - actualList.size();
        }
        return position;
    }

    public static ActivityManager.RecentTaskInfo getPrevApp(Context context, ActivityManager.RecentTaskInfo currentTask) {
        // Peeks at the entry one step older than the cursor without moving it, wrapping from the
        // last entry to 0; a cursor past the end gives null.
        if (position < actualList.size()) {
            int newPosition = roundRobin(context, position + 1);
            return (newPosition < actualList.size()) ? actualList.get(newPosition) : null;
        }
        return null;
    }

    public static ActivityManager.RecentTaskInfo getNextApp(Context context) {
        // Peeks one step newer, wrapping from 0 to the last entry; gives null when the wrap lands
        // back on the cursor itself, as in a one-entry list, or falls outside an empty list.
        int newPosition = roundRobin(context, position - 1);
        return (newPosition < 0 || newPosition >= actualList.size() || newPosition == position) ? null : actualList.get(newPosition);
    }

    public static ActivityManager.RecentTaskInfo getCurrentApp() {
        return currentTask;
    }

    private static List<ActivityManager.RecentTaskInfo> cleanUp(Context context, List<ActivityManager.RecentTaskInfo> recent,
                                                                boolean addHome, final int max) {
        // A null list from the system becomes an empty list, so callers can copy the result.
        if (recent == null) return new ArrayList<>();

        // Removes through the iterator, so the caller's list is filtered in place; altTab, nextApp
        // and prevApp rely on this and ignore the returned value.
        Iterator<ActivityManager.RecentTaskInfo> it = recent.iterator();
        while (it.hasNext()) {
            final ActivityManager.RecentTaskInfo info = it.next();
            final String component = info.baseIntent.getComponent().flattenToShortString();
            if (component.contains("LaunchPad") || component.contains("AlertActivity")) {
                it.remove();
                continue;
            }
            // Home-screen tasks stay only when addHome is true; getCategories is null for an
            // intent with no categories.
            if (!addHome && info.baseIntent.getCategories() != null && info.baseIntent.getCategories().contains(Intent.CATEGORY_HOME)) {
                it.remove();
                continue;
            }

            final String packageName = info.baseIntent.getComponent().getPackageName();
            // Packages on the app-cycle blacklist are dropped.
            if (LaunchListRepository.getInstance().getPackageSet(context, BlacklistTypeEnum.BLACKLIST_APP_CYCLE).contains(packageName)) {
                it.remove();
            }
        }

        // subList returns a view of the filtered list, so a change to one shows in the other.
        return recent.size() > max ? recent.subList(0, max) : recent;
    }

    public static List<ActivityManager.RecentTaskInfo> getRecentList(Context context, boolean addHome, final int max) {
        // Asks for five extra tasks so that filtering can still leave up to max entries.
        int actualMax = max + 5;
        if (VersionUtil.isLollipop()) {
            // On Lollipop the list comes from a root shell command, and each output line is parsed
            // as a task id, a colon and an intent URI.
            List<String> output = RootAppUtil.getRootContext(context).runCommandWithOutput("getrecenttasks " + (actualMax) + " 2 0");
            List<ActivityManager.RecentTaskInfo> result = new ArrayList<>(output.size());
            for (String line : output) {
                // A line without a colon, or with a bad number or URI, is logged and skipped, so
                // one bad line does not lose the rest.
                try {
                    ActivityManager.RecentTaskInfo info = new ActivityManager.RecentTaskInfo();
                    int idx = line.indexOf(':');
                    info.id = Integer.parseInt(line.substring(0, idx));
                    info.baseIntent = Intent.parseUri(line.substring(idx + 1), 0);
                    result.add(info);
                } catch (Exception e) {
                    SLF.e("getRecentList: " + line, e);
                }
            }
            return cleanUp(context, result, addHome, max);
        } else {
            // On other versions ActivityManager supplies the list directly and leaves out tasks
            // that are not available.
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            return cleanUp(context, activityManager.getRecentTasks(actualMax, ActivityManager.RECENT_IGNORE_UNAVAILABLE), addHome, max);
        }
    }

    public static ActivityManager.RecentTaskInfo altTab(Context context, boolean exact) {
        // Home is included so that the head of the list is the real foreground task before
        // filtering removes anything.
        List<ActivityManager.RecentTaskInfo> recent = getRecentList(context, true, MAX);
        currentTask = (recent != null && recent.size() > 0) ? recent.get(0) : null;
        // filters the list in place; the capped result is not used
        cleanUp(context, recent, false, MAX);
        // An alert on top does not count as the current app; the second entry of the filtered list
        // takes its place.
        if (currentTask != null && currentTask.baseIntent.getComponent().flattenToShortString().contains("AlertActivity")) {
            currentTask = (recent != null && recent.size() > 1) ? recent.get(1) : null;
        }
        position = 0;
        actualList = new ArrayList<>(recent);
        ActivityManager.RecentTaskInfo next = null;
        // When the current app heads the list the target is the next older entry: for [A, B, C]
        // with A current, B is returned.
        if (actualList.size() > 0 && equalTasks(currentTask, actualList.get(0))) {
            position = 1;
        }
        if (position < 0) {
            position = 0;
        } else if (position < actualList.size()) {
            next = actualList.get(position);
        } else {
            // A one-entry list that holds only the current app moves position back to index 0 and
            // returns null.
            position = actualList.size() - 1;
        }
        // Clearing the snapshot makes the next non-cycling nextApp or prevApp rebuild actualList.
        lastRecent = null;
        return next;
    }

    public static ActivityManager.RecentTaskInfo nextApp(final Context context, boolean cycle) {
        List<ActivityManager.RecentTaskInfo> recent = getRecentList(context, true, MAX);
        currentTask = (recent != null && recent.size() > 0) ? recent.get(0) : null;
        cleanUp(context, recent, false, MAX);

        // Without cycle, a first call or a changed list only rebuilds the snapshot at the newest
        // entry and returns null, so no app is chosen.
        if (!cycle && (lastRecent == null || isListChanged(recent))) {
            actualList = new ArrayList<>(recent);
            lastRecent = recent;
            position = 0;
            return null;
        } else {
            // Otherwise steps one newer, wrapping from 0 to the oldest entry: with 3 entries and
            // position 0, the cursor moves to 2.
            position = roundRobin(context, position - 1);
            ActivityManager.RecentTaskInfo next = null;
            if (position >= 0 && position < actualList.size()) {
                next = actualList.get(position);
            }
            // On an empty snapshot roundRobin leaves -1, which is clamped back to 0 here.
            position = Math.max(0, position);

            return refresh(next, recent);
        }
    }

    public static ActivityManager.RecentTaskInfo prevApp(final Context context, boolean cycle) {
        List<ActivityManager.RecentTaskInfo> recent = getRecentList(context, true, MAX);
        currentTask = (recent != null && recent.size() > 0) ? recent.get(0) : null;
        cleanUp(context, recent, false, MAX);
        // A launcher-pad or alert task at the head is passed over for the current app, as in
        // altTab.
        if (currentTask != null) {
            final String component = currentTask.baseIntent.getComponent().flattenToShortString();
            if (component.contains("LaunchPad") || component.contains("AlertActivity")) {
                currentTask = (recent != null && recent.size() > 1) ? recent.get(1) : null;
            }
        }

        // A first call or a changed list rebuilds the snapshot and, as in altTab, starts one past
        // the current app.
        if (!cycle && (lastRecent == null || isListChanged(recent))) {
            actualList = new ArrayList<>(recent);
            lastRecent = recent;
            position = 0;
            if (actualList.size() > 0 && equalTasks(currentTask, actualList.get(0))) {
                position = 1;
            }
        } else if (cycle || (position < actualList.size() && equalTasks(currentTask, actualList.get(position)))) {
            position = roundRobin(context, position + 1);
        }

        ActivityManager.RecentTaskInfo next = null;
        if (position < 0) {
            position = 0;
            next = null;
        } else if (position >= actualList.size()) {
            // Past the end, the cursor is held at the last index and no app is returned.
            position = actualList.size() - 1;
        } else {
            next = actualList.get(position);
        }

        return refresh(next, recent);
    }

    /**
     * Returns the matching entry from the fresh list instead of the snapshot copy. It also stores
     * that entry in lastRecent at the same index, when there is a snapshot with that index (with
     * cycle on there may be none since altTab, or a shorter one than the fresh list).
     */
    private static ActivityManager.RecentTaskInfo refresh(ActivityManager.RecentTaskInfo next, List<ActivityManager.RecentTaskInfo> recent) {
        if (next == null) {
            return null;
        } else {
            // Matches by component through equalTasks, so the object returned comes from the
            // current fetch.
            for (int i = 0; i < recent.size(); i++) {
                if (equalTasks(recent.get(i), next)) {
                    if (lastRecent != null && i < lastRecent.size()) {
                        lastRecent.set(i, recent.get(i));
                    }
                    return recent.get(i);
                }
            }
        }
        // A target that is no longer in the live list is returned as its snapshot entry.
        return next;
    }

    /**
     * Order matters: the same apps in a new order count as a change. This needs lastRecent to be
     * non-null, and both callers check that first.
     */
    private static boolean isListChanged(List<ActivityManager.RecentTaskInfo> recent) {
        if (recent.size() != lastRecent.size()) {
            return true;
        } else {
            for (int i = 0; i < recent.size(); i++) {
                if (!equalTasks(recent.get(i), lastRecent.get(i))) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Tasks match when their flattened component names match; task ids are ignored. The == test
     * covers the case where both are null, and one null against a non-null never matches.
     */
    public static boolean equalTasks(ActivityManager.RecentTaskInfo t1, ActivityManager.RecentTaskInfo t2) {
        String s1 = t1 != null ? t1.baseIntent.getComponent().flattenToString() : null;
        String s2 = t2 != null ? t2.baseIntent.getComponent().flattenToString() : null;
        return s1 == s2 || (s1 != null && s2 != null && s1.equals(s2));
    }

    /**
     * Moves next to the head of lastRecent, the position that a task brought to the front takes;
     * nothing happens while lastRecent is null.
     */
    public static void update(Context context, ActivityManager.RecentTaskInfo next) {
        if (lastRecent != null) {
            lastRecent.remove(next);
            lastRecent.add(0, next);
        }
    }
}

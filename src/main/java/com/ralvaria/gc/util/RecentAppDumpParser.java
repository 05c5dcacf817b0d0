package com.ralvaria.gc.util;

import android.app.ActivityManager;
import android.content.Intent;

import com.ralvaria.slf.SLF;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Line-driven parser for "dumpsys activity r" output. A record collects fields from one "* Recent
 * #" header up to the next header or the null flush, and accepted tasks are appended to
 * recentTasks. getRecentTasks returns that same list.
 */
public class RecentAppDumpParser {
    private List<ActivityManager.RecentTaskInfo> recentTasks
            = new ArrayList<ActivityManager.RecentTaskInfo>();

    private boolean includeHome;

    private TaskRecord record;

    private static class TaskRecord {

        @Override
        public String toString() {
            return "TaskRecord{" +
                    "task=" + task +
                    ", taskReturnTo=" + taskReturnTo +
                    ", hasBeenVisible=" + hasBeenVisible +
                    '}';
        }

        private ActivityManager.RecentTaskInfo task = new ActivityManager.RecentTaskInfo();

        private int taskReturnTo;

        private boolean hasBeenVisible;

        public ActivityManager.RecentTaskInfo getTask() {
            return task;
        }

        public void setTaskReturnTo(int taskReturnTo) {
            this.taskReturnTo = taskReturnTo;
        }

        public void setHasBeenVisible(boolean hasBeenVisible) {
            this.hasBeenVisible = hasBeenVisible;
        }

        public boolean isHasBeenVisible() {
            return hasBeenVisible;
        }
    }

    public RecentAppDumpParser(boolean includeHome) {
        this.includeHome = includeHome;
    }

    /**
     * Accepts only records that were visible and have a parsed base intent. Home tasks are dropped
     * unless includeHome is set. Exclude-from-recents and no-history tasks are dropped unless they
     * are home tasks. The record is cleared in every case, so it is never offered twice.
     */
    private void offerTask() {
        try {
            if (record == null) {
                return;
            }
            SLF.v("offer: " + record);
            if (!record.isHasBeenVisible()) {
                return;
            }
            ActivityManager.RecentTaskInfo task = record.getTask();
            if (task.baseIntent == null) {
                SLF.v("rejected (task.baseIntent == null): " + record);
                return;
            }
            if (!includeHome && task.baseIntent.hasCategory(Intent.CATEGORY_HOME)) {
                SLF.v("rejected (CATEGORY_HOME): " + record);
                return;
            }
            if ((task.baseIntent.getFlags() & Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS) != 0
                    && !task.baseIntent.hasCategory(Intent.CATEGORY_HOME)) {
                SLF.v("rejected (FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS): " + record);
                return;
            }
            if ((task.baseIntent.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY) != 0
                    && !task.baseIntent.hasCategory(Intent.CATEGORY_HOME)) {
                SLF.v("rejected (FLAG_ACTIVITY_NO_HISTORY): " + record);
                return;
            }
            SLF.v("added: " + record);
            recentTasks.add(task);
        } finally {
            record = null;
        }
    }

    /**
     * A null line marks end of input. Exceptions are logged per line, so a bad line loses only its
     * own field. A field line before any header fails on the null record and is ignored.
     */
    public void parseLine(String line) {
        try {
            if (line == null) {
                offerTask();
                return;
            }
            SLF.v(line);
            if (line.contains("* Recent #")) {
                if (record != null) {
                    offerTask();
                }
                record = new TaskRecord();
                // The search for '#' starts at index 20. The id is the text between that '#' and
                // the next space, so "#7 " gives 7.
                int numStartPos = line.indexOf("#", 20);
                int numEndPos = line.indexOf(" ", numStartPos);
                String numStr = line.substring(numStartPos + 1, numEndPos);
                record.getTask().id = Integer.parseInt(numStr);
            } else if (line.contains("intent=")) {
                int startPos = line.indexOf("{");
                // Everything from the first '{' to the end, trimmed.
                String intent = line.substring(startPos).trim();
                record.getTask().baseIntent = parseRecentTaskIntent(intent);
            } else if (line.contains("mTaskToReturnTo=1")) {
                record.setTaskReturnTo(1);
            } else if (line.contains("hasBeenVisible=true")) {
                record.setHasBeenVisible(true);
            } else if (line.contains("Activities=[") && line.contains(" f}]")) {
                // The id becomes -1, but the record stays eligible in offerTask.
                record.getTask().id = -1;
            }
        }
        catch (Exception e) {
            SLF.e("getRecentTasks", e);
        }
    }

    // Builds an Intent from the act=, flg=, cmp= and cat= tokens of a dumped "{...}" intent
    private Intent parseRecentTaskIntent(String recent) {
        // Tokens are split on '{', ' ' and '}'. Any parse error returns null, which offerTask then
        // rejects.
        try {
            SLF.v("recent: " + recent);
            Intent result = new Intent();
            StringTokenizer tokenizer = new StringTokenizer(recent, "{ }", false);
            while (tokenizer.hasMoreTokens()) {
                String token = tokenizer.nextToken();
                SLF.v("token: " + token);
                if (token.startsWith("act=")) {
                    result.setAction(token.substring("act=".length()));
                    SLF.v("act: " + result.getAction());
                } else if (token.startsWith("flg=")) {
                    // Skips the "0x" after "flg=" and reads hex, so "flg=0x10200000" gives
                    // 0x10200000. Values above 0x7fffffff make parseInt throw, and the whole
                    // intent becomes null.
                    String flagsStr = token.substring("flg=".length() + 2);
                    result.setFlags(Integer.parseInt(flagsStr, 16));
                } else if (token.startsWith("cmp=")) {
                    String cmpStr = token.substring("cmp=".length());
                    int slashPos = cmpStr.indexOf('/');
                    // A cmp token without '/' makes indexOf return -1, substring throws, and the
                    // intent becomes null.
                    String packageName = cmpStr.substring(0, slashPos);
                    String className = cmpStr.substring(slashPos + 1);
                    SLF.v("pkg: " + packageName);
                    SLF.v("cls: " + className);
                    result.setClassName(packageName, className);
                } else if (token.startsWith("cat=")) {
                    // Drops "cat=[" and the closing ']'. "cat=[a,b]" adds the categories a and b.
                    String catStr = token.substring(5, token.length() - 1);
                    StringTokenizer catTokenizer = new StringTokenizer(catStr, ",", false);
                    while (catTokenizer.hasMoreTokens()) {
                        String cat = catTokenizer.nextToken();
                        result.addCategory(cat);
                        SLF.d("cat=" + cat);
                    }
                }

            }
            return result;
        }
        catch (Exception e) {
            SLF.e("parseRecentTaskIntent", e);
            return null;
        }
    }

    public List<ActivityManager.RecentTaskInfo> getRecentTasks() {
        return recentTasks;
    }
}

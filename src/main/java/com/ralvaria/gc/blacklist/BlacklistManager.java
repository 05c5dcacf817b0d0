/*
 * Polls the foreground app every two seconds on a low-priority background thread and, whenever it
 * differs from the last one seen, looks up that app's stored mode, falling back to the "_default"
 * entry. It pauses gestures for INACTIVE apps and resumes them for any other mode, but only if the
 * pause was its own. Shared state lives in the singleton: lastTask, executedPause and inputState
 * are written by the poll and read by getCurrentApp, isExecutedPause and isKeyboardVisible. start
 * must run before any polling happens, stop ends it, and a later start builds a fresh scheduler.
 */
package com.ralvaria.gc.blacklist;

import android.app.ActivityManager;
import android.content.Context;

import com.ralvaria.gc.view.GestureActivity;
import com.ralvaria.gc.UIHandler;
import com.ralvaria.gc.util.ProcessUtil;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.gclib.R;
import com.ralvaria.slf.SLF;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class BlacklistManager {
	/**
	 * Null until start; stop sets it back to null so a later start can create a new executor.
	 */
	private ScheduledExecutorService scheduler;
	/**
	 * True only between a pause this manager set and the resume that clears it, so a pause it did
	 * not set is left in place.
	 */
	private boolean executedPause;
	/**
	 * Last foreground app handled; the mode is only re-read when the app changes, so a mode
	 * changed while the same app stays in front takes effect on the next app switch.
	 */
	private String lastTask;
	/**
	 * Timestamp and cached result for isNotificationPanelVisible, which limits the real check to
	 * once per second.
	 */
	private long lastNotificationPanelCheck;
	private boolean notificationPanelVisible;
	private long lastKeyboardCheck;
	/**
	 * Refreshed by the poll and by getCurrentApp, and read for the current app and keyboard
	 * visibility.
	 */
	private ProcessUtil.InputState inputState = new ProcessUtil.InputState();
	private GestureActivity settingsActivity;

	private BlacklistManager() {
	}

	private static BlacklistManager instance;

	/**
	 * Lazily creates the single instance; synchronized so concurrent first calls get the same
	 * object.
	 */
	public static synchronized BlacklistManager getInstance() {
		if (instance == null)
			instance = new BlacklistManager();

		return instance;
	}

	/**
	 * Does nothing while a live scheduler exists, so repeated calls do not start a second poll.
	 */
	public void start(final Context context) {
		if (scheduler == null || scheduler.isShutdown()) {
			scheduler = Executors
					.newSingleThreadScheduledExecutor(new ThreadFactory() {
						@Override
						public Thread newThread(Runnable r) {
							Thread thread = Executors.defaultThreadFactory()
									.newThread(r);
							thread.setPriority(Thread.MIN_PRIORITY);
							thread.setName("GMD-Blacklist");
							return thread;
						}
					});
			final PropertiesRepository prop = PropertiesRepository
					.getInstance(context);
			// Fixed delay: each run starts 2000 ms after the previous one ends, the first 2000 ms
			// after start.
			scheduler.scheduleWithFixedDelay(new Runnable() {
				@Override
				public void run() {
					try {
						// Refreshes input state on every tick; getCurrentApp below only refreshes
						// again if the state's timestamp is older than 2000 ms.
						ProcessUtil.updateInputState(context, inputState);

						String currentApp = getCurrentApp(context, 2000);

						if (currentApp != null) {
							if (currentApp != null
									&& (lastTask == null || !lastTask
											.equals(currentApp))) {
								lastTask = currentApp;
								BlacklistModeEnum blacklistMode = PerAppSettingsManager
										.getInstance(context).getAppSettings(currentApp);

								// An app with no entry, an unreadable entry or an explicit DEFAULT
								// takes the "_default" entry's mode; if that is missing too the
								// mode stays null and counts as not suspended.
								if (blacklistMode == null
										|| blacklistMode == BlacklistModeEnum.DEFAULT) {
									blacklistMode = PerAppSettingsManager
											.getInstance(context).getAppSettings(
													PerAppSettingsManager.DEFAULT_APP);
								}

								// Only INACTIVE suspends; ACTIVE and null both take the resume
								// branch.
								boolean isSuspended = blacklistMode == BlacklistModeEnum.INACTIVE;
								boolean inactive = PropertiesRepository
										.getInstance(context).getPauseGestures();

								if (isSuspended) {
									// Skips the pause when gestures are already paused, so no
									// second toast and executedPause is not claimed for someone
									// else's pause.
									if (!inactive) {
										executedPause = true;
										showToast(
												context,
												"Gestures Inactive",
												R.drawable.ic_suspend_gesture_grey600_48dp);
										prop.setPauseGestures(context, true);
										ProcessUtil.setConsumeEvents(context, false);
										GestureActivity.updatePause();
									}

								} else {
									// Resumes only a pause this manager set; a pause that was
									// already on when executedPause is false stays on.
									if (inactive && executedPause) {
										executedPause = false;
										showToast(
												context,
												"Gestures Active",
												R.drawable.ic_gesture_grey600_48dp);
										prop.setPauseGestures(context, false);
										GestureActivity.updatePause();
									}
								}
							}
						}
					} catch (Exception e) {
						// Catching here keeps the schedule alive, since a ScheduledExecutorService
						// cancels later runs of a task that throws.
						SLF.e("BlacklistManager", e);
					}
				}
			}, 2000L, 2000L, TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * Three sources: a locked screen returns the LOCKSCREEN_APP pseudo-name so it has its own
	 * setting; Lollipop and later read the cached input state, refreshing it first if older than
	 * maxInterval (e.g. 2500 ms old with maxInterval 2000 triggers a refresh); older versions take
	 * the top task's package, or null when no task is reported.
	 */
	public String getCurrentApp(Context context, long maxInterval) {
		boolean lockscreen = PropertiesRepository.getInstance(context)
				.isScreenLocked();

		if (lockscreen) {
			return PerAppSettingsManager.LOCKSCREEN_APP;
		} else if (VersionUtil.isLollipop()) {
			if (System.currentTimeMillis() - inputState.getTimestamp() > maxInterval) {
				ProcessUtil.updateInputState(context, inputState);
			}

			return inputState.getCurrentApp();
		} else {
			ActivityManager am = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);

			@SuppressWarnings("deprecation")
			List<ActivityManager.RunningTaskInfo> taskInfo = am
					.getRunningTasks(1);

			if (taskInfo == null || taskInfo.isEmpty()) {
				return null;
			} else {
				return taskInfo.get(0).topActivity.getPackageName();
			}
		}
	}

	/**
	 * Shows the toast only when the show-blacklist-notification preference is on; the state change
	 * happens either way.
	 */
	private void showToast(Context context, String text, int icon) {
		if (PropertiesRepository.getInstance(context)
				.getShowBlacklistNotification()) {
			UIHandler.showGestureToast(context, text, icon);
		}
	}

	/**
	 * shutdown lets a run in progress finish but schedules no more.
	 */
	public void stop() {
		if (scheduler != null) {
			scheduler.shutdown();
			scheduler = null;
		}
	}

	public boolean isExecutedPause() {
		return executedPause;
	}

	/**
	 * Returns the value from the last input-state refresh; it does not refresh here.
	 */
	public boolean isKeyboardVisible(Context context) {
		return inputState.isKeyboardVisible();
	}

	/**
	 * Cached for one second: calls at 0 ms and 600 ms share one result, a call at 1000 ms
	 * re-checks. The timestamp is set again after the check so the second counts from when a slow
	 * check finishes.
	 */
	public boolean isNotificationPanelVisible(Context context) {
		long currentTime = System.currentTimeMillis();
		if (currentTime - lastNotificationPanelCheck >= 1000) {
			lastNotificationPanelCheck = currentTime;
			notificationPanelVisible = ProcessUtil
					.isNotificationPanelVisible(context);
			lastNotificationPanelCheck = System.currentTimeMillis();
		}

		return notificationPanelVisible;
	}


	public void checkAppAsync(Context context) {
	}
}

/*
 * Repeatedly stops the SystemUI process with root commands until quit() is called, then resumes it
 * and starts SystemUIService again. run chooses between busybox pkill by process name and plain
 * kill by pid according to PropertiesRepository. Afterwards it updates the service icon and
 * GestureActivity status and resets running and quit, so the same object can run again. The
 * volatile quit flag is polled every 100 ms.
 */
package com.ralvaria.gc.util;

import android.app.ActivityManager;
import android.content.Context;

import com.ralvaria.gc.BackgroundService;
import com.ralvaria.gc.view.GestureActivity;
import com.ralvaria.slf.SLF;

import java.util.List;

public class HideBarThread implements Runnable {
	private Context context;
	private boolean running = false;
	private volatile boolean quit;
	
	public HideBarThread(Context context) {
		// Keeps the application context, so the thread does not hold an Activity.
		this.context = context.getApplicationContext();
	}
	
	public void quit() {
		this.quit = true;
	}
	
	/**
	 * Returns the pid of the running SystemUIService, or -1 when it is not listed or the lookup
	 * throws.
	 */
	private int getPid() {
		try {
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			if(activityManager != null) {
				List<ActivityManager.RunningServiceInfo> runningServices = activityManager.getRunningServices(Integer.MAX_VALUE);
				if(runningServices != null) {
					for(ActivityManager.RunningServiceInfo serviceInfo : runningServices) {
						if("com.android.systemui.SystemUIService".equals(serviceInfo.service.getClassName())) {
							return serviceInfo.pid;
						}
					}
				}
			}
		}catch(Exception ex) {
			SLF.e("Could not get status bar pid", ex);
		}
		return -1;
	}
	
	/**
	 * Sends signal 2 to the current SystemUI pid, then polls every 100 ms until a pid is found
	 * (SystemUI may be missing or restarting). Each pid found is sent STOP, and the previously
	 * stopped pid gets signal 2 when it differs.
	 */
	private void nobusybox() {
		int lastPid;
		int pid = getPid();
		int stopPid = pid;
		if(pid > 0) {
			ProcessUtil.execAsInit(context, "kill -2 " + stopPid);
			// The pid is reset to 0 so the loop looks it up again, while stopPid keeps the old
			// pid. For example, if 500 gets signal 2 and SystemUI returns as 612, the loop stops
			// 612, sends signal 2 to 500 and tracks 612. Later rounds only stop 612 again.
			pid = 0;
		}
		while(!quit) {
			if(pid <= 0) {
				pid = getPid();
			}
			if(pid > 0) {
				lastPid = pid;
				ProcessUtil.execAsInit(context, "kill -s STOP " + lastPid);
				if(lastPid != stopPid && stopPid > 0) {
					ProcessUtil.execAsInit(context, "kill -2 " + stopPid);
				}
				stopPid = pid;
				pid = 0;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		// After quitting, the current SystemUI pid is continued, then the service is started both
		// as the app and as init, the latter with library paths set.
		pid = getPid();
		if(pid > 0) {
			ProcessUtil.execAsInit(context, "kill -s CONT " + pid);
		}
		
		ProcessUtil.execAsApp("am startservice -n com.android.systemui/.SystemUIService");
		ProcessUtil.execAsInit(context, "LD_LIBRARY_PATH=/vendor/lib:/system/lib am startservice -n com.android.systemui/.SystemUIService");
	}
	
	/**
	 * Stops SystemUI with pkill by name on every round, whatever pid is known. Pid tracking only
	 * decides when an older pid gets signal 2.
	 */
	public void busybox() {
		running = true;
		int lastPid = -1, stopPid = -1;
		// The busybox binary is expected in the app's files directory.
		String dataFiles = context.getFilesDir().getAbsolutePath() + "/";
		int pid = getPid();
		// Without a signal option, pkill sends its default TERM signal before the stop loop
		// begins.
		ProcessUtil.execAsInit(context, dataFiles + "busybox pkill com.android.systemui");
		stopPid = pid;
		while(!quit) {
			if(pid <= 0) {
				pid = getPid();
			}
			ProcessUtil.execAsInit(context, dataFiles + "busybox pkill -STOP com.android.systemui");
			if(pid > 0) {
				lastPid = pid;
				if(lastPid != stopPid && stopPid > 0) {
					ProcessUtil.execAsInit(context, "kill -2 " + stopPid);
				}
				stopPid = pid;
				pid = 0;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		ProcessUtil.execAsInit(context, dataFiles + "busybox pkill -CONT com.android.systemui");
		ProcessUtil.execAsApp("am startservice -n com.android.systemui/.SystemUIService");
		ProcessUtil.execAsInit(context, "LD_LIBRARY_PATH=/vendor/lib:/system/lib am startservice -n com.android.systemui/.SystemUIService");
		GestureActivity.updateStatus(true);
	}
	
	@Override
	public void run() {
		// Set before the mode branch, and cleared together with quit at the end, so a finished
		// object can be run again.
		running = true;
		
		PropertiesRepository pr = PropertiesRepository.getInstance(context);
		if(pr.isUseBusyBox()) {
			busybox();
		}else {
			nobusybox();
		}
		
		BackgroundService.updateIcon(context);
		GestureActivity.updateStatus(true);
		running = false;
		quit = false;
	}

	public boolean isRunning() {
		return running;
	}

	public boolean getQuit() {
		return this.quit;
	}
}

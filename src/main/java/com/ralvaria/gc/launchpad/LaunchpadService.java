package com.ralvaria.gc.launchpad;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ralvaria.gc.launch.LaunchPropertiesListener;

public class LaunchpadService extends Service {

	/**
	 * Static, so one view is created and reused across start commands, until the service is
	 * destroyed.
	 */
	private static MainLaunchpadView launchpad;
	private static volatile LaunchPropertiesListener launchPropertiesListener;
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (launchpad == null) {
			launchpad = new MainLaunchpadView(this);
		}
		// The launchpad is shown only if a listener was set beforehand; otherwise a start shows
		// nothing.
		if (launchPropertiesListener != null) {
			launchpad.setLaunchPropertiesListener(launchPropertiesListener);
			launchpad.show(this);
		} 
		// The system does not restart the service after killing it.
		return START_NOT_STICKY;
	}
	
	public static void setLaunchPropertiesListener(LaunchPropertiesListener listener) {
		launchPropertiesListener = listener;
	}
	
	/**
	 * The view was made with this service as its context: it is hidden and dropped with it, and the
	 * next start makes a new one.
	 */
	@Override
	public void onDestroy() {
		if (launchpad != null) {
			launchpad.hide(this);
			launchpad = null;
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

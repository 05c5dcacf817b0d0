/*
 * Runs a started service that does no work and only stays alive until it is told to stop. The
 * static start, stop and restart calls control it through a shared static intent. The service's
 * worker thread checks a shared volatile flag once a second and exits when the flag is set.
 */
package com.ralvaria.gc;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.ralvaria.slf.SLF;

import java.util.Arrays;

/**
 * Service that keeps running until it is stopped
 */

public class KeepAliveService extends Service {
	final static String TAG = "GestureControl";
	
	/**
	 * Non-null only between a start that called startService and the next stop. While it is set,
	 * start does not start the service again, and isRunning reports this field alone, not the
	 * service's real state.
	 */
	private static Intent intent;
	/**
	 * Volatile because the worker thread started in onCreate reads it. stop sets it before
	 * stopService so that loop ends after its current one-second sleep.
	 */
	private static volatile boolean stopService;
	
	private int startId;
	
	public static boolean start(Context context) {
		stopService = false;
		SLF.init(context);
		SLF.v("KeepAliveService start, intent=", intent);
		if (intent == null){			
			intent = new Intent(context, KeepAliveService.class);
			context.startService(intent);
			return true;
		}
		return true;
	}
	
	public static void stop(Context context) {
		SLF.v("KeepAliveService stop, intent=", intent);
		SLF.v("KeepAliveService stop, stackTrace=", Arrays.asList(Thread.currentThread().getStackTrace()));
		if (intent != null) {
			stopService = true;
			context.stopService(intent);
			intent = null;
		}
	}
	
	public static void restart(Context context) {
		stop(context);
		start(context);
	}
	
	public static boolean isRunning() {
		return intent != null;
	}
	
	@Override
	public void onCreate() {
		// onCreate runs on the main thread, so the loop runs on a thread of its own until stop.
		new Thread() {
			public void run() {
				while (!stopService) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}			
				}
			}
		}.start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}

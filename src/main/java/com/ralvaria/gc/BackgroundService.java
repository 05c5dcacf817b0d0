/*
 * Runs gesture detection as a foreground service and offers static calls to start, stop and
 * restart it. start clears the pause setting and sets autostart before starting the service.
 * onStartCommand replaces the screen receiver, MotionEventHandler and GlobalTouchObserverThread
 * with fresh, linked ones, and onDestroy stops them and cancels the notification. The static
 * running flag and stopLatch are shared between the static calls and the instance: restart waits
 * on the latch, which onDestroy counts down. getNotification builds the single notification, id 1,
 * whose icon follows the pause, touch-lock, low-profile and priority settings, and updateIcon
 * reposts it.
 */
package com.ralvaria.gc;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.ralvaria.gc.blacklist.BlacklistManager;
import com.ralvaria.gc.overlay.PathViewManager;
import com.ralvaria.gc.service.NotificationPriorityEnum;
import com.ralvaria.gc.setup.RootAvailableTask;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gc.util.RootAppUtil;
import com.ralvaria.gc.util.SystemBarUtil;
import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.gc.view.GestureActivity;
import com.ralvaria.gclib.R;
import com.ralvaria.slf.SLF;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class BackgroundService extends Service {
	
	/**
	 * Only when no instance is running does it clear the pause setting, set autostart and start
	 * the service; it returns true in either case.
	 */
	public static boolean start(final Context context) {
		
		SLF.init(context);
		
		SLF.v("BackgroundService start, running=", running);
		
		if (running == false) {
			
	        PropertiesRepository.getInstance(context).setPauseGestures(context, false);

			PropertiesRepository.getInstance(context).setAutostart(context, true);
			
		    context.startService(new Intent(context, BackgroundService.class));
		    
		    return true;
		    
		}
		
		return true;
	}
	
	public static void stop(Context context) {
		
		SLF.v("BackgroundService stop, running=", running);
		SLF.v("BackgroundService stop, stackTrace=", Arrays.asList(Thread.currentThread().getStackTrace()));

		// Does nothing when the flag says no instance is running, so no onDestroy and no latch
		// count follow.
		if (running == true) {
			
		    context.stopService(new Intent(context, BackgroundService.class));
		    
		}
		
	}
	
	public static void restart(final Context context) {
		
    	// A fresh latch for each restart; onDestroy counts it down once the old instance is gone.
    	stopLatch = new CountDownLatch(1);
    	
    	BackgroundService.stop(context);
    
	    new Thread() {
		    
	    	public void run() {
	    		
	        	try {
	        		
	        		// Waits up to 10 seconds for onDestroy; on timeout or interrupt it starts
	        		// anyway, and start skips the work if running is still true. If nothing was
	        		// running, the wait lasts the full 10 seconds.
	        		stopLatch.await(10000, TimeUnit.MILLISECONDS);
	        		
	        	} catch (InterruptedException e) {
	        	}
	        	
	        	BackgroundService.start(context);
	    	}
	    	
	    }.start();
	    
	}
	
	public static boolean isRunning() {
		
		return BackgroundService.running;
		
	}
	
	@Override
	public void onCreate() {

		SLF.init(this);
		
		SLF.v("BackgroundService onCreate");
		
		// Set here and in onStartCommand, and cleared only in onDestroy.
		running = true; 
		
		// Id 1 is shared with updateIcon's repost and onDestroy's cancel, so all three act on one
		// notification.
		startForeground(1, getNotification(this));
	}

	public static Notification getNotification(Context context) {
		
		Intent openSettingsIntent = new Intent(context, GestureActivity.class);
		
		openSettingsIntent.putExtra(context.getPackageName() + ".notifyId", 1);
		openSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				openSettingsIntent, 0);

		CharSequence title = VersionUtil.getAppTitle(context);
		
		
		Notification.Builder builder =  new Notification.Builder(context)
        .setContentTitle(title)
        .setOngoing(true)
        

		.setContentIntent(contentIntent);
		
		boolean isPauseGestures = PropertiesRepository.getInstance(context).getPauseGestures();
		boolean isDisableTouchInput = PropertiesRepository.getInstance(context).isDisableTouchInput();
		
		PropertiesRepository propertiesRepository = PropertiesRepository.getInstance(context);
		
		
			

        if (VersionUtil.isLollipop()) {

        	builder.setPriority(Notification.PRIORITY_DEFAULT);

        	builder.setCategory(Notification.CATEGORY_SERVICE);

        }
        
        // The small icon is chosen in order: low profile sets none, paused gestures win over touch
        // lock, and only then do priority, pen mode and the default gesture icon apply; paused
        // with touch locked shows the pause icon.
        if (propertiesRepository.isRunInLowProfile()) {
        	
        	// low profile: no small icon is set
        }
        else if (isPauseGestures) {
    		
    		builder.setSmallIcon(R.drawable.ic_pause_gesture_white_48dp);
    	}
    	else if (isDisableTouchInput) {
    		
    		builder.setSmallIcon(R.drawable.ic_screen_lock_portrait_white_48dp);
    	}
    	else {
    		
    		if (VersionUtil.isLollipop()) {
				
				// On Lollipop and later, any priority but DEFAULT lowers the notification to
				// PRIORITY_MIN, replacing the default set above.
				if (propertiesRepository.getServiceNotificationPriority() != NotificationPriorityEnum.DEFAULT) {
					
					// hide icon
					
					builder.setPriority(Notification.PRIORITY_MIN);
				}
			}

			
			if (!VersionUtil.isLollipop() && propertiesRepository.getServiceNotificationPriority() == NotificationPriorityEnum.OFF) {
				
				// notifications off before Lollipop: no small icon is set
			}
			else if (VersionUtil.isSpenMode(context)) {
				
        		builder.setSmallIcon(R.drawable.ic_spen_notification);
			}
        	else {
        		
        		builder.setSmallIcon(R.drawable.ic_gesture_white_48dp);
        	}
    	}
        
        
        if (VersionUtil.isLollipop()) {

        	// Secret visibility keeps the notification off the lock screen.
        	builder.setVisibility(Notification.VISIBILITY_SECRET);
        }
        
        // getNotification is the older builder call that returns the same Notification as build.
        return builder.getNotification();
        
	}
	
	
	public static void updateIcon(Context context) {
		
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		try {
			
			// Reposts under id 1, replacing the shown notification; any exception from here is
			// only logged.
			mNotificationManager.notify(1, getNotification(context));
			
			hideNotificationIfNeeded(context);
			
		} catch (Exception e) {
			
			SLF.e("updateIcon", e); 
		}
	}

	
	public static void hideNotificationIfNeeded(Context context) {
			
		PropertiesRepository propertiesRepository = PropertiesRepository.getInstance(context);
		
		boolean isPauseGestures = propertiesRepository.getPauseGestures();
		boolean isDisableTouchInput = propertiesRepository.isDisableTouchInput();
		// Acts only while gestures are active, neither paused nor touch-locked, and only on
		// Lollipop with priority OFF.
		if (!isPauseGestures && !isDisableTouchInput) {
		
			if (VersionUtil.isLollipop() && propertiesRepository.getServiceNotificationPriority() == NotificationPriorityEnum.OFF) {
				
				
				// Sends this package's name to a root command that turns its notifications off.
				RootAppUtil.getRootContext(context).runCommand("setNotificationsEnabledForPackage "  + context.getPackageName() + " -1 false");
				
			}
		}
	}
	
	@Deprecated
	@Override
	public void onStart(Intent intent, int startId) {
	
		super.onStart(intent, startId);
		
		SLF.v("BackgroundService onStart");
		
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		
		SLF.v("BackgroundService onStartCommand 0");
		
		// The second pass sent below carries UPDATE_NOTIFICATION; it only refreshes the icon and
		// skips all setup.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && intent != null && intent.getBooleanExtra("UPDATE_NOTIFICATION", false)) {
			
			BackgroundService.updateIcon(this);
			
			return START_STICKY;
		}   		

		if (VersionUtil.isSpenMode(this)) {

			PathViewManager.setContext(this);

		}	
		
		SLF.v("BackgroundService onStartCommand");
		
		running = true; 
		
		this.startId = startId;
		
		if (screenReceiver != null) {
			
			// A receiver from an earlier start command is unregistered before a new one replaces
			// it.
			unregisterReceiver(screenReceiver);
		}

		screenReceiver = new ScreenOffReceiver();
		
		IntentFilter screenfilter = new IntentFilter();
		
		screenfilter.addAction(Intent.ACTION_SCREEN_OFF);
		screenfilter.addAction(Intent.ACTION_SCREEN_ON);
		screenfilter.addAction(Intent.ACTION_USER_PRESENT);
		
		registerReceiver(screenReceiver, screenfilter);	
		
	    // Stops the previous handler and touch observer so repeated start commands don't run them
	    // twice.
	    if (motionEventHandler != null) {
	    	
	    	GlobalTouchObserverThread.quit(this);
	    	
	    	motionEventHandler.quit();
	    }
	    
	    motionEventHandler = new MotionEventHandler(this);
	    
	    motionEventHandler.start();
		
		new RootAvailableTask(this, false, null).execute();
		
		touchObserverThread = new GlobalTouchObserverThread(this);
		
		// The touch observer's listener is the handler started just above, which takes its motion
		// events.
		touchObserverThread.setListener(motionEventHandler);
		
		touchObserverThread.start();

		// Started with each start command and stopped in onDestroy.
		BlacklistManager.getInstance().start(this);
		
	    // After setup, on API 18 and up, waits 2 seconds and resends the same intent marked
	    // UPDATE_NOTIFICATION, so the next onStartCommand only refreshes the icon; a null intent,
	    // as on a sticky restart, skips this.
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2 && intent != null && !intent.getBooleanExtra("UPDATE_NOTIFICATION", false)) {
			
			intent.putExtra("UPDATE_NOTIFICATION", true);
			
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			startService(intent);
	    }
		
		SLF.v("BackgroundService onStartCommand done.");
	    
	    // START_STICKY asks the system to recreate the service after it is killed, with a null
	    // intent.
	    return START_STICKY;
	    
	}

	@Override
	public IBinder onBind(Intent intent) {
	    Log.v(TAG, "onBind");

	    // Binding is not offered; clients can only start it.
	    return null;
	}
	
	@Override
	public void onDestroy() {
		
	    Log.v(TAG, "onDestroy");
	    
	    if (VersionUtil.isSpenMode(this)) {

			PathViewManager.shutdown();
		}
	    

	    SystemBarUtil.showSystemBar(this, false);
	    
	    try {
	    	
	    	// Each thread gets at most one second to finish, and exceptions are swallowed so the
	    	// rest of teardown still runs.
	    	GlobalTouchObserverThread.quit(this);
	    	
			
			touchObserverThread.join(1000); 
		    
	    }
	    catch (Exception e) {
	    	
	    }
	    
	    try {

	    	motionEventHandler.quit();
			
			motionEventHandler.join(1000); 
		    
	    }
	    catch (Exception e) {
	    	
	    }
	    
	    if (screenReceiver != null) {
	    	
	    	try {
	    		
	    		unregisterReceiver(screenReceiver);
	    	}
	    	catch (Exception e) {
	    		
	    		// ignore
	    	}
	    }
	    
	    ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE))
	    .cancel(1);
	    
	    // Cleared before the latch is released so a waiting restart sees the service as stopped
	    // when it calls start.
	    running = false;   
	    
	    if (stopLatch != null) {
	    	stopLatch.countDown();
	    }
	    
	    BlacklistManager.getInstance().stop();
	}
	
	private ScreenOffReceiver screenReceiver;

	private static boolean running;

	private int startId;
	
	private MotionEventHandler motionEventHandler;
	
	private GlobalTouchObserverThread touchObserverThread;
	
	/**
	 * Null until the first restart; after that it is counted down by each onDestroy.
	 */
	private static CountDownLatch stopLatch;

    static final String TAG = "GestureControl";
}

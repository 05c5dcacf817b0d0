/*
 * Runs a configured Launch (an action, application, shortcut, launchpad or empty entry) for a
 * gesture, the launchpad or another caller. execute first applies the trial and lite-version
 * checks. For gestures it also applies a 400 ms debounce and gives vibration and toast feedback.
 * It then dispatches on the launch type, and executeAction maps each ActionEnum to a helper that
 * injects key events, starts intents or services, changes system settings, or sends commands
 * through the root context. Static fields keep state across calls: the debounce timestamp and the
 * flashlight handles. Exceptions raised during dispatch are logged and reported as false.
 */
package com.ralvaria.gc.launch;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

import com.ralvaria.gc.BackgroundService;
import com.ralvaria.gc.GlobalTouchObserverThread;
import com.ralvaria.gc.UIHandler;
import com.ralvaria.gc.gesture.CustomGesture;
import com.ralvaria.gc.gesture.Gesture;
import com.ralvaria.gc.gesture.GestureRepository;
import com.ralvaria.gc.launchpad.LaunchpadService;
import com.ralvaria.gc.overlay.PathViewManager;
import com.ralvaria.gc.parser.SpenEventParser;
import com.ralvaria.gc.util.FlashlightUtil;
import com.ralvaria.gc.util.ProcessUtil;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gc.util.RootAppUtil;
import com.ralvaria.gc.util.SystemBarUtil;
import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.gc.view.AlertActivity;
import com.ralvaria.gclib.R;
import com.ralvaria.slf.SLF;

import java.io.File;
import java.net.URISyntaxException;
import java.util.List;

/**
 * Used through static methods; the class keeps no per-instance fields.
 */
public class LaunchExecutor {

	/**
	 * Open camera while the pre-API-23 torch is lit; non-null means the torch is on. toggleFlash
	 * releases it and sets it back to null to turn the torch off.
	 */
	private static Camera cam;
	/**
	 * Created lazily on the first API 23+ toggle and reused for every later toggle, so init runs
	 * once per process.
	 */
	private static FlashlightUtil flashlightUtil;
	
	/**
	 * Overload without a properties listener, so a launchpad launch gets the default listener that
	 * saves the gesture.
	 */
	public static boolean execute(Context context, Launch launch, LaunchContextEnum launchContext, CustomGesture gesture) {
		return execute(context, launch, launchContext, gesture, null);
	}
	
	/**
	 * Time in ms of the last gesture that passed the debounce. It is shared by all callers of
	 * execute and is not synchronized.
	 */
	private static long lastGestureTime = 0;
	
	/**
	 * Returns true only when the launch was dispatched and its handler reported success. An
	 * expired trial aborts first. Next comes per-context authorization, where a refused lite
	 * launch shows a buy alert and returns false. Last is dispatch by type inside a try that turns
	 * any exception into false. Example: a SHORTCUT gesture in the lite version vibrates and may
	 * toast, then fails authorizeLiteAction and shows the buy alert.
	 */
	public static boolean execute(final Context context, Launch launch, LaunchContextEnum launchContext, final CustomGesture gesture, LaunchPropertiesListener propertiesListener) {
		// Both calls inside this branch run only for their side effects; the method returns false
		// regardless of their results.
		if(VersionUtil.isExpiredTrialVersion(context)) {
			VersionUtil.isSpenFullInstalled(context);
			VersionUtil.resetFullCheck();
			return false;
		}
		if(launchContext == LaunchContextEnum.GESTURE) {
	    	//Prevent gesture executing too often
	    	long t = System.currentTimeMillis();
	    	// Math.abs keeps the check meaningful if the clock moves backwards. With a last time
	    	// of 10,000 and now 10,250 the delta is 250, which is under 400, so the gesture is
	    	// dropped.
	    	long delta = Math.abs(t - lastGestureTime);
	    	if (delta < 400) {
	    		return false;
	    	}
	    	// The timestamp is stored before the authorization check below, so a refused gesture
	    	// also starts a new 400 ms window.
	    	lastGestureTime = t;
	    	// Feedback runs before authorization, so a lite user gets vibration and possibly a
	    	// toast even when the buy alert follows.
	    	if(launch != null && launch.getType() != LaunchTypeEnum.EMPTY) {
				// Vibrate
				int vibrationStrength = PropertiesRepository.getInstance(context).getGestureVibrationStrength();
				UIHandler.vibrate(context, vibrationStrength);
			
				// Display toast if it's not Launchpad, App Previous/Next or Screenshot action
				if(launch.getType() != LaunchTypeEnum.LAUNCHPAD &&
						launch.getAction() != ActionEnum.APP_NEXT &&  
						launch.getAction() != ActionEnum.APP_PREVIOUS &&
						launch.getAction() != ActionEnum.SCREENSHOT &&
						gesture != null && gesture.getShowToast()) {
					UIHandler.showGestureToast(context, launch.getTitle(context).toString(), launch.getIconDrawable(context));
				}
			}
			// The empty branch is deliberate: an allowed launch falls through to the dispatch
			// below.
			if(VersionUtil.isFullVersion(context) || authorizeLiteAction(context, launch, launchContext)) {
				//Full ver, continue executing
			}else{
				UIHandler.showBuyAlert(context, R.string.alert_message_gesture_lite);
				return false;
			}
		} else if(launchContext == LaunchContextEnum.LAUNCH_PAD) {
			if(VersionUtil.isFullVersion(context) || authorizeLiteAction(context, launch, launchContext)) {
				//Full version or on restricted Lite launchpad
			}else{
				UIHandler.showBuyAlert(context, R.string.alert_message_launchpad_lite);
				return false;
			}
		}else{
			// Any other context (neither gesture nor launchpad) shows the gesture lite message
			// when refused.
			if(VersionUtil.isFullVersion(context) || authorizeLiteAction(context, launch, launchContext)) {
				//Full version or allowed Lite action
			}else{
				UIHandler.showBuyAlert(context, R.string.alert_message_gesture_lite);
				return false;
			}
		}
	
		try {
			boolean executed = false;
			// With a null launch nothing is dispatched and executed stays false.
			if(launch != null) {
				switch (launch.getType()) {
			    	case ACTION : 
			    		executed = executeAction(context, launch, launchContext, gesture);
			    		break;
			    	case APPLICATION : 
			    		executed = executeApplication(context, launch);
			    		break;
			    		
			    	case SHORTCUT : 
			    		executed = executeShortcut(context, launch);
			    		break;
			    		
			    	case LAUNCHPAD : 
			    		executed = executeLaunchpad(context, launch, gesture, propertiesListener);
			    		break;
			    		
			    	case EMPTY : 
			    		executed = true; // do nothing
			    		break;
				}
			}
	    	// When a gesture enabled for the lock screen fires while the screen is locked, this
	    	// root command is sent after the launch has run. SCREEN_OFF is excluded, so turning
	    	// the screen off is not followed by it.
	    	if(gesture != null && PropertiesRepository.getInstance(context).isScreenLocked() && gesture.isActiveOnLockScreen() && launch.getAction() != ActionEnum.SCREEN_OFF) {
	    		RootAppUtil.getRootContext(context).runCommand("un");
	    	}
	    	return executed;
		} catch (Exception e) {
			// Catches exceptions from every handler, including URISyntaxException from shortcuts
			// and the checked exceptions thrown by executeAction.
			SLF.e("LaunchExecutor.execute", e);
		}
		return false;
	}
	
	/**
	 * Allow only some action in Lite version.
	 */
	private static boolean authorizeLiteAction(Context context, Launch launch, LaunchContextEnum launchContext) {
		// Lite rules: a null launch passes. An action passes only if it is in the LITE group. An
		// application passes only from the launchpad. Launchpad and empty launches always pass.
		// Any other type, such as SHORTCUT, is refused.
		if(launch == null) {
			return true;
		}else if(launch.getType() == LaunchTypeEnum.ACTION) {
			if(ActionGroupEnum.LITE.getActions(context).contains(launch.getAction())) {
				return true;
			}
			return false;
		}else if(launch.getType() == LaunchTypeEnum.APPLICATION) {
			if(launchContext == LaunchContextEnum.LAUNCH_PAD) {
				//Launch application is allowed from launchpad
				return true;
			}
			return false;
		}else if(launch.getType() == LaunchTypeEnum.LAUNCHPAD || launch.getType() == LaunchTypeEnum.EMPTY) {
			//Launchpad and empty launches are allowed
			return true;
		}
		return false;
	}
	
	
	/**Default action: open the launchpad service*/
	private static boolean executeLaunchpad(Context context, Launch launch, CustomGesture gesture, LaunchPropertiesListener propertiesListener) {
		//Set listener on launchpad (to save the gesture on change)
		if(propertiesListener != null) {
			// The listener is set on LaunchpadService before startService, so it is in place when
			// the service starts. Each call replaces the previous listener.
			LaunchpadService.setLaunchPropertiesListener(propertiesListener);
		}else{
			// Default listener: it saves the triggering gesture each time the launchpad changes
			// the launch and returns the launch being executed. With no gesture, changes are not
			// saved.
			LaunchpadService.setLaunchPropertiesListener(new LaunchPropertiesListener() {
				@Override
				public void onChange(Launch launch) {
					//Save 
					if(gesture != null) {
						GestureRepository.getInstance(context).saveCustomGesture(context, gesture);
					}
				}
				@Override
				public Launch getLaunch() {
					return launch;
				}
			});
		}
		// Success is reported once the start request is made; the service's own outcome is not
		// checked.
		context.startService(new Intent(context, LaunchpadService.class));
		return true;
	}
	
	/**Default action: open the application*/
	private static boolean executeApplication(Context context, Launch launch) {
		//Force running task to show instead of opening a new one
		if(launch.getRecentTask() != null) {
			//Recent task exists, re-run
			restoreTask(context, launch.getRecentTask(), null);
		}else{
			//No recent task, start new activity
			Intent i = launch.getApplicationIntent(context);
			// Reached only when there is no recent task; a recent task is restored with a null
			// action, so restoreTask sends no animation commands. SINGLE_TOP avoids a second copy
			// of an activity already on top, and NEW_TASK is needed because context may not be an
			// activity.
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			try {
				// The root path is tried first. Any exception there falls back to a normal
				// startActivity, which can still throw to execute's catch.
				RootAppUtil.getRootContext(context).runCommand("startActivity " + i.toURI());
			} catch (Exception e) {
				context.startActivity(i);
			}
		}
		return true;
	}
	
	/**
	 * parseUri throws URISyntaxException on malformed stored data, which reaches execute and
	 * yields false. A failed start is only logged inside startActivity, so this still returns
	 * true.
	 */
	private static boolean executeShortcut(Context context, Launch launch) throws URISyntaxException {
		Intent intent = Intent.parseUri(launch.getData(), 0);
		startActivity(context, intent, true, false);
		return true;
	}

	/**
	 * Starts the intent normally. If that throws and retry is set, it resends the intent as a URI
	 * through the root context. Failures on both paths are only logged, never rethrown. root adds
	 * SINGLE_TOP; executeShortcut passes retry true and root false.
	 */
	private static void startActivity(Context context, Intent intent, boolean retry, boolean root) {
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if(root) {
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		}
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			SLF.d("startActivity  (method1): " + e.getMessage());
			if(retry) {
				try {
					RootAppUtil.getRootContext(context).runCommand("startActivity " + intent.toURI());
				} catch (Exception e2) {
					SLF.d("startActivity (method2): " + e2.getMessage());
				}
			}
		}
	}

	/**Default action: perform the specified action*/
	private static boolean executeAction(Context context, Launch launch, LaunchContextEnum launchContext, Gesture gesture) throws Exception {
		// Maps each action to its handler and returns the handler's result. Checked exceptions
		// from the handlers escape to execute, which turns them into false.
		ActionEnum action = launch.getAction();
		switch (action) {
		case HOME :
			return home(context);

		case BACK :
			return back(context);

		case RECENT :
			return recentApps(context);

		case RECENT_LIST :
			return recentAppsList(context);

		case MENU :
			return menu(context);

		case NOTIFICATION_PANEL :
			return notificationPanel(context, 0);

		case SETTINGS_PANEL :
			return notificationPanel(context, 1);

		case TOGGLE_BAR :
			return toggleBar(context);

		case SCREENSHOT :
			return screenshot(context);

		case SAMSUNG_SCREENSHOT :
			return samsungScreenshot(context);

		case SEARCH :
			return search(context);

		case SEARCH_VOICE :
			return voiceSearch(context);
			
		case LONG_SEARCH : 
			return searchLongPress(context);
			
		case INPUT_METHOD : 
			return inputMethod(context, launchContext);

		case PAUSE_GC :
			return pauseGestures(context);

		case EXIT_GC :
			return exitGestureControl(context);

		case SCREEN_OFF :
			return screenOff(context);
			
		case POWER_MENU :
			return globalActionMenu(context);

		case VOLUME :
		case VOLUME_MEDIA :
			// Both volume actions share one handler, which picks the stream from the action.
			return volume(context, action);

		case APP_NEXT :
		case APP_PREVIOUS : 
		case ALT_TAB : 
			// Previous, next and alt-tab share cycleApplication. The gesture is passed so that the
			// gesture's toast setting is respected.
			return cycleApplication(context, action, gesture);

		case GOOGLE_NOW :
			return googleNow(context);

		case FORWARD :
			return forward(context);

		case KILL :
			return killCurrentApp(context);

		case MEDIA_CLOSE :
		case MEDIA_NEXT :
		case MEDIA_PAUSE :
		case MEDIA_PLAY :
		case MEDIA_PREVIOUS :
		case MEDIA_PLAY_PAUSE :
		case MEDIA_STOP :
			// Every media action maps to a single media key inside media().
			return media(context, action);

		case TOGGLE_FLASH :
			return toggleFlash(context);

		//Samsung
		case SAMSUNG_AIR_COMMAND :
			return samsungAirCommand(context, action);

		case SAMSUNG_SNOTE :
		case SAMSUNG_ACTION_MEMO :
			return samsungMemo(context, action);
			
		case SAMSUNG_GESTURE : 
			// samsungGesture returns false, so this launch makes execute report false.
			return samsungGesture(context, launchContext);

		//Toggle
		case TOGGLE_SOUND :
			return toggleSound(context, launchContext);

		case TOGGLE_WIFI :
			return toggleWiFi(context, launchContext);

		case TOGGLE_BLUETOOTH :
			return toggleBluetooth(context, launchContext);

		case TOGGLE_ROTATION :
			return toggleRotation(context, launchContext);

		case SAMSUNG_MULTIWINDOW : 
			return samsungMultiwindow(context, launchContext);
			
		case DISABLE_TOUCH :
			return toggleDisableTouch(context);
			
		case PAGE_DOWN : 
			return pageDown(context, launchContext);
		case PAGE_END :
			return pageEnd(context, launchContext);
		case PAGE_UP : 
			return pageUp(context, launchContext);
		case PAGE_TOP : 
			return pageTop(context, launchContext);
		case REFRESH : 
			return refresh(context);
			
		case BROWSER_NEW_INCOGNITO_TAB :
		case BROWSER_NEW_TAB : 
		case BROWSER_CLOSE_TAB : 
		case BROWSER_NEXT_TAB : 
		case BROWSER_PREVIOUS_TAB : 
		case BROWSER_ADD_BOOKMARK : 
		case BROWSER_BOOKMARKS : 
		case BROWSER_FIND_IN_PAGE : 
		case BROWSER_HISTORY :
			return browserAction(context, action);
			
		case GOOGLE_NOW_TAP :
			return googleNowTap(context);
		}

		// Actions without a case here are treated as done.
		return true;
	}

	/**
	 * API 23+ delegates to FlashlightUtil. Older devices use camera torch mode: if cam is held,
	 * the flash is set off, the preview stopped and the camera released; otherwise the camera is
	 * opened, set to torch and previewed. Returns false only when the device reports no flash
	 * feature.
	 */
	private static boolean toggleFlash(Context context) {
		if(VersionUtil.isMarshmallow()) {
			if(flashlightUtil == null) {
				flashlightUtil = new FlashlightUtil();
				flashlightUtil.init(context);
			}
			flashlightUtil.toggleFlashlight();
			return true;
		}else{
		
			if(context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
				if(cam != null) {
					Camera.Parameters p = cam.getParameters();
					p.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					cam.setParameters(p);
					// Releasing and clearing cam frees the camera and marks the torch as off for
					// the next toggle.
					cam.stopPreview();
					cam.release();
					cam = null;
				}else{
					// Camera.open throws a RuntimeException when the camera cannot be opened; that
					// propagates up to execute.
					cam = android.hardware.Camera.open();
					Camera.Parameters p = cam.getParameters();
					p.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
					cam.setParameters(p);
					cam.startPreview();
				}
				return true;
			}
			return false;
		}
	}
	
	/**
	 * Flips the persisted disable-touch flag by passing its negation to disableTouch.
	 */
	private static boolean toggleDisableTouch(Context context) {
		PropertiesRepository properties = PropertiesRepository.getInstance(context);
		return disableTouch(context, !properties.isDisableTouchInput());
	}
	
	/**
	 * Persists the flag, broadcasts it to the overlay, then starts or stops event consumption to
	 * match. The broadcast extra and the branch read the value back from properties rather than
	 * using the argument.
	 */
	public static boolean disableTouch(Context context, boolean disable) {
		PropertiesRepository properties = PropertiesRepository.getInstance(context);
		properties.setDisableTouchInput(context, disable);
		
		//Pass new status to overlay
		Intent d = new Intent("com.ralvaria.DISABLE_TOUCH");
		d.putExtra("active", properties.isDisableTouchInput());
		context.sendBroadcast(d);

		if(properties.isDisableTouchInput()) {
			//Start consuming events
			ProcessUtil.setConsumeEvents(context, true);
		}else{
			// When touch is turned back on in pen mode, the screenshot kill is started before
			// event consumption stops.
			if(VersionUtil.isSpenMode(context)) {
				SpenEventParser.killScreenshotAsync(context);
			}
			ProcessUtil.setConsumeEvents(context, false);
		}
		return true;
	}
	
	/**
	 * Starts the vendor multi-window bar service by explicit class name. launchContext is not
	 * used, and the result is true whenever startService does not throw.
	 */
	private static boolean samsungMultiwindow(Context context, LaunchContextEnum launchContext) {
		Intent newIntent = new Intent(Intent.ACTION_MAIN);
		newIntent.addCategory("android.intent.category.FLASHBARSERVICE");
		newIntent.setClassName("com.sec.android.app.FlashBarService","com.sec.android.app.FlashBarService.FlashBarService");
		context.startService(newIntent);
		return true;
	}
	
	/**
	 * The page actions each inject one key event through ProcessUtil and return its result;
	 * launchContext is not used.
	 */
	private static boolean pageDown(Context context, LaunchContextEnum launchContext) {
		return ProcessUtil.execKeyEvent(context, KeyEvent.KEYCODE_PAGE_DOWN);
	}

	private static boolean pageUp(Context context, LaunchContextEnum launchContext) {
		return ProcessUtil.execKeyEvent(context, KeyEvent.KEYCODE_PAGE_UP);
	}

	private static boolean pageEnd(Context context, LaunchContextEnum launchContext) {
		return ProcessUtil.execKeyEvent(context, KeyEvent.KEYCODE_MOVE_END);
	}

	private static boolean pageTop(Context context, LaunchContextEnum launchContext) {
		return ProcessUtil.execKeyEvent(context, KeyEvent.KEYCODE_MOVE_HOME);
	}
	
	
	
	/**
	 * Cycles the ringer: silent goes to normal, normal to vibrate, vibrate to silent. Any other
	 * mode is left unchanged. The toast names the new mode and is shown before the change is
	 * applied.
	 */
	private static boolean toggleSound(Context context, LaunchContextEnum launchContext) {
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		int currentMode = audio.getRingerMode();
		if(currentMode == AudioManager.RINGER_MODE_SILENT) {
			UIHandler.showGestureToast(context, "Sound: normal", R.drawable.ic_volume);
			audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
		}else if(currentMode == AudioManager.RINGER_MODE_NORMAL) {
			UIHandler.showGestureToast(context, "Sound: vibrate", R.drawable.ic_volume);
			audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
		}else if(currentMode == AudioManager.RINGER_MODE_VIBRATE) {
			UIHandler.showGestureToast(context, "Sound: mute", R.drawable.ic_volume);
			audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
		}
		return true;
	}

	

	/**
	 * Flips the adapter state with the direct enable and disable calls. The toast reports the
	 * requested state, not a confirmed one.
	 */
	private static boolean toggleBluetooth(Context context, LaunchContextEnum launchContext) {
		BluetoothAdapter b = BluetoothAdapter.getDefaultAdapter();

		if(!b.isEnabled()) {
			UIHandler.showGestureToast(context, "Bluetooth: on", R.drawable.ic_bluetooth_grey600_48dp);
			b.enable();
		}else{
			UIHandler.showGestureToast(context, "Bluetooth: off", R.drawable.ic_bluetooth_grey600_48dp);
			b.disable();
		}
		return true;
	}

	/**
	 * Same pattern as Bluetooth: the toast names the requested state, then setWifiEnabled is
	 * called with the opposite of the current state.
	 */
	private static boolean toggleWiFi(Context context, LaunchContextEnum launchContext) {
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if(wm.isWifiEnabled()) {
			UIHandler.showGestureToast(context, "Wi-Fi: off", R.drawable.ic_signal_wifi_statusbar_null_grey600_48dp);
			wm.setWifiEnabled(false);
		}else{
			UIHandler.showGestureToast(context, "Wi-Fi: on", R.drawable.ic_signal_wifi_statusbar_null_grey600_48dp);
			wm.setWifiEnabled(true);
		}
		return true;
	}

	/**
	 * Reads ACCELEROMETER_ROTATION, where 1 means auto-rotate is on, and writes the opposite
	 * value. If the setting is absent nothing changes, yet true is still returned.
	 */
	private static boolean toggleRotation(Context context, LaunchContextEnum launchContext) {

		int i = 0;
		try {
			i = Settings.System.getInt(context.getContentResolver(),Settings.System.ACCELEROMETER_ROTATION);
			if(i == 1) { //Auto rotation enabled, disable
				UIHandler.showGestureToast(context, "Screen Rotation: off", R.drawable.ic_screen_rotation_grey600_48dp);
				Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
			}else{ //Auto rotation disabled, enable
				UIHandler.showGestureToast(context, "Screen Rotation: on", R.drawable.ic_screen_rotation_grey600_48dp);
				Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
			}
		} catch (Settings.SettingNotFoundException e) {
			//Do nothing
		}
		return true;
	}

	/**
	 * Only builds the Pictures/Screenshots path under external storage; nothing is read or created
	 * on disk here.
	 */
	private File getScreenshotDir() {
		return new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_PICTURES  + File.separator +  "Screenshots");
	}
	
	/**
	 * Injects the SysRq (print-screen) key code.
	 */
	private static boolean screenshot(Context context) {
		return ProcessUtil.execKeyEvent(context, KeyEvent.KEYCODE_SYSRQ);
	}
	
	/**
	 * Toggles the soft keyboard without a window token.
	 */
	private static boolean toggleKeyboard(Context context) {
		InputMethodManager imeManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imeManager.toggleSoftInputFromWindow(null, InputMethodManager.SHOW_IMPLICIT, InputMethodManager.HIDE_NOT_ALWAYS);
		return true;
	}
	
	/**
	 * RECENT_LIST and RECENT both send the same app-switch key.
	 */
	private static boolean recentAppsList(Context context) {
		return ProcessUtil.execKeyEvent(context, KeyEvent.KEYCODE_APP_SWITCH);
	}
	
	/**
	 * notificationArea 0 opens the notification panel and 1 the settings panel, as mapped in
	 * executeAction.
	 */
	private static boolean notificationPanel(Context context, int notificationArea) {
		return SystemBarUtil.notificationPanel(context, notificationArea);
	}

	private static boolean menu(Context context) {
		return ProcessUtil.execKeyEvent(context, KeyEvent.KEYCODE_MENU);
	}

	private static boolean recentApps(Context context) {
		return ProcessUtil.execKeyEvent(context, KeyEvent.KEYCODE_APP_SWITCH);
	}

	private static boolean back(Context context) {
		return ProcessUtil.execKeyEvent(context, KeyEvent.KEYCODE_BACK);
	}
	
	/**
	 * F5 is the reload key in browsers and similar apps.
	 */
	private static boolean refresh(Context context) {
		return ProcessUtil.execKeyEvent(context, KeyEvent.KEYCODE_F5);
	}
	
	/**
	 * Maps each browser action to a keyboard shortcut with Ctrl, plus Shift where needed. For
	 * example, a new tab is Ctrl+T and bookmarks are Ctrl+Shift+B. Actions not listed return
	 * false.
	 */
	private static boolean browserAction(Context context, ActionEnum action) {
		switch(action) {
		case BROWSER_ADD_BOOKMARK : 
			return ProcessUtil.execKeyEventMeta(KeyEvent.KEYCODE_D, KeyEvent.META_CTRL_ON, context);
		case BROWSER_BOOKMARKS : 
			return ProcessUtil.execKeyEventMeta(KeyEvent.KEYCODE_B, KeyEvent.META_CTRL_ON | KeyEvent.META_SHIFT_ON, context);
		case BROWSER_CLOSE_TAB : 
			return ProcessUtil.execKeyEventMeta(KeyEvent.KEYCODE_W, KeyEvent.META_CTRL_ON, context);
		case BROWSER_FIND_IN_PAGE : 
			return ProcessUtil.execKeyEventMeta(KeyEvent.KEYCODE_F, KeyEvent.META_CTRL_ON, context);
		case BROWSER_NEW_INCOGNITO_TAB : 
			return ProcessUtil.execKeyEventMeta(KeyEvent.KEYCODE_N, KeyEvent.META_CTRL_ON | KeyEvent.META_SHIFT_ON, context);
		case BROWSER_NEW_TAB : 
			return ProcessUtil.execKeyEventMeta(KeyEvent.KEYCODE_T, KeyEvent.META_CTRL_ON, context);
		case BROWSER_NEXT_TAB :
			return ProcessUtil.execKeyEventMeta(KeyEvent.KEYCODE_PAGE_DOWN, KeyEvent.META_CTRL_ON, context);
		case BROWSER_PREVIOUS_TAB :
			return ProcessUtil.execKeyEventMeta(KeyEvent.KEYCODE_PAGE_UP, KeyEvent.META_CTRL_ON, context);
		case BROWSER_HISTORY :
			return ProcessUtil.execKeyEventMeta(KeyEvent.KEYCODE_H, KeyEvent.META_CTRL_ON, context);
		}
		return false;
	}

	private static boolean search(Context context) {
		return ProcessUtil.execKeyEvent(context, KeyEvent.KEYCODE_SEARCH);
	}
	
	/**
	 * Starts whatever handles the long-press search intent. If nothing handles it,
	 * ActivityNotFoundException reaches execute.
	 */
	private static boolean searchLongPress(Context context) {
		Intent intent = new Intent("android.intent.action.SEARCH_LONG_PRESS");
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
		return true;
	}
	
	/**
	 * From the launchpad, the input-method picker is opened through AlertActivity with the
	 * IME_ACTION extra; from other contexts it is shown directly.
	 */
	private static boolean inputMethod(Context context, LaunchContextEnum launchContext) {
		if(launchContext == LaunchContextEnum.LAUNCH_PAD) {
			Intent intent = new Intent(context, AlertActivity.class);
			intent.putExtra("IME_ACTION", true);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}else{
			UIHandler.showIMPicker(context);
		}
		return true;
	}
		
	/**
	 * Called only with SNOTE or ACTION_MEMO from executeAction. Each targets a different vendor
	 * memo service by explicit class name through the same action and category.
	 */
	private static boolean samsungMemo(Context context, ActionEnum action) {
		Intent intent = null;
		if(action == ActionEnum.SAMSUNG_SNOTE) {
			intent = new Intent("com.samsung.action.MINI_MODE_SERVICE");
			intent.addCategory("com.samsung.category.MINI_MODE_LAUNCHER");
			intent.setClassName("com.diotek.mini_penmemo", "com.diotek.mini_penmemo.Mini_PenMemo_Service");
		}else if(action == ActionEnum.SAMSUNG_ACTION_MEMO) {
			intent = new Intent("com.samsung.action.MINI_MODE_SERVICE");
			intent.addCategory("com.samsung.category.MINI_MODE_LAUNCHER");
			intent.setClassName("com.samsung.android.quickmemo", "com.samsung.android.quickmemo.QuickMemo_Service");
		}
		context.startService(intent);
		return true;
	}
	
	/**
	 * Temporarily forces pen_detachment_option to 2, broadcasts a pen event with penInsert false,
	 * waits one second on the calling thread, then restores the old value. If the option is
	 * already 2, nothing is written or restored. An unset option reads as 0.
	 */
	private static boolean samsungAirCommand(Context context, ActionEnum action) throws InterruptedException {
		int detachment_option = Settings.System.getInt(context.getContentResolver(), "pen_detachment_option", 0);

		boolean detachChanged = false;
		if(detachment_option != 2) {
			Settings.System.putInt(context.getContentResolver(), "pen_detachment_option", 2);
			detachChanged = true;
		}
		
		Intent intent = new Intent("com.samsung.pen.INSERT");
		intent.putExtra("penInsert", false);
		intent.putExtra("isBoot", false);
		context.sendBroadcast(intent);
		Thread.sleep(1000);
		
		//revert to previous status
		if(detachChanged) {
			Settings.System.putInt(context.getContentResolver(), "pen_detachment_option", detachment_option);
		}
		return true;
	}
	
	/**
	 * Starts the vendor annotate service with IsFreeStyle false after the optional overlay hide.
	 */
	private static boolean samsungScreenshot(Context context) {
		if(VersionUtil.isSpenMode(context)) {
			//always hide path view when launching screencapture to avoid overlapping issues
			PathViewManager.getPathView().hide(context);
		}
		Intent intent = new Intent("com.sec.spen.flashannotatesvc.FLASH_ANNOTATE_ANIMATION_SERVICE");
		intent.setClassName("com.sec.spen.flashannotatesvc","com.sec.spen.flashannotatesvc.flashannotateservice");
		intent.putExtra("IsFreeStyle", false);
		context.startService(intent);
		return true;
	}
	
	/**
	 * Opens the search app's main activity by explicit component. A missing app is logged and
	 * returns false instead of throwing.
	 */
	private static boolean googleNow(Context context) {
		try {
			ComponentName cn = new ComponentName("com.google.android.googlequicksearchbox", "com.google.android.googlequicksearchbox.SearchActivity");
			Intent intent = Intent.makeMainActivity(cn);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return true;
		}catch(Exception e) {
			SLF.e("Start Google Now", e);
		}
		return false;
	}
	
	private static boolean googleNowTap(Context context) {
		return ProcessUtil.execKeyEvent(context, KeyEvent.KEYCODE_ASSIST);
	}
	
	/**
	 * Chooses the voice search component by API level: below Jelly Bean (16) it uses the
	 * standalone recognition activity, otherwise the search app's voice activity.
	 */
	private static boolean voiceSearch(Context context) {
		Intent intent = new Intent("android.intent.action.MAIN");
		intent.addCategory("android.intent.category.LAUNCHER");
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			intent.setComponent(new ComponentName("com.google.android.voicesearch", "com.google.android.voicesearch.RecognitionActivity"));
		}else{
			intent.setComponent(new ComponentName("com.google.android.googlequicksearchbox", "com.google.android.googlequicksearchbox.VoiceSearchActivity"));
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		context.startActivity(intent);
		return true;
	}

	/**
	 * Alt+Right is the usual keyboard shortcut for navigating forward.
	 */
	private static boolean forward(Context context) {
		return ProcessUtil.execKeyEventMeta(KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.META_ALT_ON, context);
	}

	/**
	 * Sends the HOME intent. If starting it throws, a HOME key event is injected instead and its
	 * result is returned.
	 */
	private static boolean home(Context context) {
		Intent startMain = new Intent(Intent.ACTION_MAIN);
		startMain.addCategory(Intent.CATEGORY_HOME);
		startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try{
			context.startActivity(startMain);
		}catch(Exception e) {
			//Fallback
			return ProcessUtil.execKeyEvent(context, KeyEvent.KEYCODE_HOME);
		}
		return true;
	}
	
	
    /**
     * Expanded desktop counts as on when policy_control holds any non-empty value; null or empty
     * means off.
     */
    @SuppressLint("NewApi")
	private static boolean getExpandedDesktopState(ContentResolver cr) {
        String value = Settings.Global.getString(cr, "policy_control");
        return !(value == null || value.isEmpty() || value.equals(""));
    }
    	
    /**
     * On Lollipop and later, flips immersive mode for all apps through policy_control: a non-empty
     * value becomes empty, and an empty one becomes immersive.full=*. Older versions go through
     * SystemBarUtil. Writing Settings.Global needs a privileged permission; a refusal throws to
     * execute.
     */
    private static boolean toggleBar(Context context) throws Exception {
    	if(VersionUtil.isLollipop()) {
    		boolean current = getExpandedDesktopState(context.getContentResolver());
        	if(current) {
        		Settings.Global.putString(context.getContentResolver(), "policy_control", "");
        	}else{
        		Settings.Global.putString(context.getContentResolver(), "policy_control", "immersive.full=*");
        	}
        	return true;
    	}else{
    		return SystemBarUtil.toggleSystemBar(context, false);
    	}
    }
    
    
    
    /**
     * Disables the keyguard through a KeyguardLock tagged with the package name, after obtaining
     * the root context.
     */
    private static boolean disableKeyguard(Context context) throws Exception {
		RootAppUtil.getRootContext(context);
		//Disable Keyguard
		KeyguardManager keyguardManager = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
		KeyguardManager.KeyguardLock lock = keyguardManager.newKeyguardLock(context.getPackageName());
		lock.disableKeyguard();
		return true;
    }
    

    /**
     * Walks the list returned by getRecentList and acts on the first task whose component is not
     * an ActionActivity. If that task is home or this app's own, it stops without killing
     * anything. Any other task is removed and its package killed through root. At most one app is
     * affected.
     */
    private static boolean killCurrentApp(Context context) throws Exception {
		List<ActivityManager.RecentTaskInfo> recent = ApplicationCycleManager.getRecentList(context, true, 2);
		for(int i=0; i<recent.size(); i++) {
			ActivityManager.RecentTaskInfo taskInfo = recent.get(i);
			//Skip action activities, the first other task decides
			if(taskInfo.baseIntent.getComponent().flattenToShortString().contains("ActionActivity")) {
				continue;
			} else if (taskInfo.baseIntent.getCategories() != null && taskInfo.baseIntent.getCategories().contains(Intent.CATEGORY_HOME)) {
				break;
			} else if (taskInfo.baseIntent.getComponent().getPackageName().equals(context.getPackageName())) {
				break;
			} else {
				RootAppUtil.RootContext rootContext = RootAppUtil.getRootContext(context);
				// The task is removed before its package is killed, and the loop ends right after.
				rootContext.runCommand("removetask " + taskInfo.id + " 1");
				rootContext.runCommand("kill " + taskInfo.baseIntent.getComponent().getPackageName());
				break;
			}
		}
		return true;
	}
    
	
	/**
	 * Toggles the persisted pause flag. Event consumption is turned off only when resuming;
	 * pausing leaves it unchanged here.
	 */
	public static boolean pauseGestures(Context context) {
		boolean isAlreadyPaused = PropertiesRepository.getInstance(context).getPauseGestures();
		PropertiesRepository.getInstance(context).setPauseGestures(context, !isAlreadyPaused);
		if(isAlreadyPaused) {
			//Now Active
			ProcessUtil.setConsumeEvents(context, false);
		}
		return true;
	}
	
	
	/**
	 * Shutdown order: stop the touch observer, stop consuming input, restore the system bar before
	 * Lollipop, clear autostart, stop the service, end the root session, then kill this package's
	 * processes. The final kill ends the process, so the return may not be reached.
	 */
	public static boolean exitGestureControl(Context context) throws Exception {
		//Quit observer thread
		GlobalTouchObserverThread.quit(context);
		
		ProcessUtil.setConsumeEvents(context, false);
		
		if(!VersionUtil.isLollipop()) {
			SystemBarUtil.showSystemBar(context, false);
		}
		
		//Stop service
		PropertiesRepository.getInstance(context).setAutostart(context, false);
		BackgroundService.stop(context);

		//Kill 
		RootAppUtil.getRootContext(context).runCommand("exit");
		ProcessUtil.execAsBusyBox(context, "killall " + context.getPackageName());
		return true;
	}
	
	
	/**
	 * Sends power only while the screen is on, because the same key would otherwise wake it; an
	 * already-off screen counts as success.
	 */
	private static boolean screenOff(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		if(pm.isScreenOn()) {
			return ProcessUtil.execKeyEvent(context, KeyEvent.KEYCODE_POWER);
		}
		//Excecute event only if screen is on
		return true;
	}
	
	/**
	 * If the screen is off, it wakes the screen with a power key, then sends the unlock root
	 * command. If the screen is on but the keyguard is active, it sends only the unlock command.
	 * Errors are logged, and true is always returned.
	 */
	public static boolean unlockScreen(Context context) {
		try {
			PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
			if (!pm.isScreenOn()) {
				ProcessUtil.execKeyEvent(context, KeyEvent.KEYCODE_POWER);
				RootAppUtil.getRootContext(context).runCommand("unlock");
			}else{
				KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
				if (km.inKeyguardRestrictedInputMode()) {
					//Some pin might be active, unlock anyway
					RootAppUtil.getRootContext(context).runCommand("unlock");
				}
			}
		} catch (Exception e) {
			SLF.e("screen unlock", e);
		}
		return true;
	}
	
	/**
	 * A long power-key press opens the power menu.
	 */
	private static boolean globalActionMenu(Context context) {
		return ProcessUtil.execLongKeyEvent(context, KeyEvent.KEYCODE_POWER);
	}
	
	/**
	 * Maps each media action to its key code; -1 marks no match, and then nothing is sent. The key
	 * event's result is ignored, so the method always returns true.
	 */
	private static boolean media(Context context, ActionEnum action) {
		int event = -1;
		if(action == ActionEnum.MEDIA_PLAY) {
			event = KeyEvent.KEYCODE_MEDIA_PLAY;
		}else if(action ==  ActionEnum.MEDIA_PAUSE) {
			event = KeyEvent.KEYCODE_MEDIA_PAUSE;
		}else if(action ==  ActionEnum.MEDIA_PLAY_PAUSE) {
			event = KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE;
		}else if(action == ActionEnum.MEDIA_NEXT) {
			event = KeyEvent.KEYCODE_MEDIA_NEXT;
		}else if(action == ActionEnum.MEDIA_PREVIOUS) {
			event = KeyEvent.KEYCODE_MEDIA_PREVIOUS;
		}else if(action == ActionEnum.MEDIA_STOP) {
			event = KeyEvent.KEYCODE_MEDIA_STOP;
		}else if(action == ActionEnum.MEDIA_CLOSE) {
			event = KeyEvent.KEYCODE_MEDIA_CLOSE;
		}
		
		if(event >= 0) {
			ProcessUtil.execKeyEvent(context, event);
		}
		return true;
	}
	
	/**
	 * Resolves direction. By default APP_NEXT uses nextApp and APP_PREVIOUS uses prevApp, and the
	 * invert property swaps them. ALT_TAB ignores invert and always uses altTab.
	 */
	private static boolean cycleApplication(final Context context, final ActionEnum action, final Gesture gesture) throws InterruptedException {
		boolean invert = false;
		if(action == ActionEnum.APP_PREVIOUS) {
			if(PropertiesRepository.getInstance(context).getAppCycleInvertGestureDirection()) {
				invert = true;
			}
		} else {
			if(!PropertiesRepository.getInstance(context).getAppCycleInvertGestureDirection()) {
				invert = true;
			}
		}
		
		boolean cycle = false;
		// At most 10 candidates are tried. Once a launch fails, cycle is set to true for every
		// later lookup in this call. The method returns false only when all 10 attempts are used
		// up.
		for(int i=0; i<10; i++) { //While there are activities, try to launch them
			ActivityManager.RecentTaskInfo taskInfo = null;
			if(action == ActionEnum.ALT_TAB) {
				taskInfo = ApplicationCycleManager.altTab(context, cycle);
			} else {
				if(invert) {
					taskInfo = ApplicationCycleManager.nextApp(context, cycle);
				}else{
					taskInfo = ApplicationCycleManager.prevApp(context, cycle);
				}
			}

			// No candidate left: unless the gesture hides toasts, it shows the current app for
			// next and previous, then counts the call as handled.
			if(taskInfo == null) {
				if(action != ActionEnum.ALT_TAB) {
					if(gesture == null || gesture.getShowToast()) {
						UIHandler.showAppCycle(context, ApplicationCycleManager.getCurrentApp());
					}
				}
				return true;
			}
			
			// A task with no base intent is skipped without setting cycle, so the next lookup runs
			// with the same cycle value.
			if(taskInfo.baseIntent == null) {
				//Skip tasks without a base intent
			} else {
				if(action != ActionEnum.ALT_TAB) {
					if(gesture == null || gesture.getShowToast()) {
						UIHandler.showAppCycle(context, taskInfo);
					}
				}
				
				// Returns without restoring when the candidate is already the current app.
				if(ApplicationCycleManager.isSameAsCurrent(taskInfo)) {
					//Same activity
					return true;
				}
				
				// Method 1 restores the task; update records it as current only after the restore
				// succeeds.
				try {
					restoreTask(context, taskInfo, action);
					ApplicationCycleManager.update(context, taskInfo);
					return true;
				} catch (ActivityNotFoundException e) {
					SLF.d("cycleApplication (method1): " + e.getMessage());
					cycle = true;
				} catch (Exception e) {
					SLF.d("cycleApplication (method1): " + e.getMessage());
					
					//Try with method 2
					try {
						// Method 2 relaunches the task's component as a launcher MAIN intent
						// through root, without animation.
						Intent intent = new Intent("android.intent.action.MAIN");
						intent.addCategory(Intent.CATEGORY_LAUNCHER);
						intent.setComponent(taskInfo.baseIntent.getComponent());
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
						intent.addFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
						RootAppUtil.RootContext rootContext = RootAppUtil.getRootContext(context);
						rootContext.runCommand("startActivity " + intent.toURI());
						ApplicationCycleManager.update(context, taskInfo);
						return true;
					} catch (Exception e1) {
						SLF.d("cycleApplication (method2): " + e1.getMessage());
					}
					cycle = true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Brings a recent task to the front. It uses the task id through root, falling back to
	 * moveTaskToFront, or relaunches the task's component when the id is negative. When oldAnim is
	 * set, an anim root command is sent both before and after the move.
	 */
	private static void restoreTask(Context context, ActivityManager.RecentTaskInfo task, ActionEnum action) {
		if(task != null && task.baseIntent != null) {
			SLF.d("Restore task #" + task.id + ": " + task.baseIntent);
		}
		// Trace: a null action (an application launch) gives 0, so no anim commands are sent.
		// APP_NEXT with animation on gives slide_in_right and slide_out_left. ALT_TAB with
		// animation on resets oldAnim to 0. With animation off, any non-null action keeps 1 and
		// sends anim with 0 and 0.
		int oldAnim = action != null ? 1 : 0;
		int newAnim = 0;
		int exit = 0;

		if(action != null && PropertiesRepository.getInstance(context).getAppCycleAnimation()) {
			if(action == ActionEnum.APP_PREVIOUS || action == ActionEnum.APP_NEXT) {
				newAnim = action == ActionEnum.APP_PREVIOUS ? R.anim.slide_in_left : R.anim.slide_in_right;
				exit = action == ActionEnum.APP_PREVIOUS ? R.anim.slide_out_right : R.anim.slide_out_left;
			} else {
				oldAnim = 0;
			}
		}

		if(oldAnim != 0) {
			try {
				RootAppUtil.getRootContext(context).runCommand("anim " + context.getPackageName() + " " + newAnim + " " + exit);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The platform reports -1 as the id of a task that is not running, so such tasks are
		// relaunched by component.
		if(task.id >= 0) {
			try {
				RootAppUtil.getRootContext(context).runCommand("movetask " + task.id);
			} catch (Exception e) {
				// moveTaskToFront is the non-root fallback; if it throws, the exception reaches
				// the caller.
				ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
				manager.moveTaskToFront(task.id, 0);
			}
		} else {
			Intent intent = new Intent("android.intent.action.MAIN");
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setComponent(task.baseIntent.getComponent());
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY);
			intent.addFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			context.startActivity(intent);
		}
		if(oldAnim != 0) {
			try {
				RootAppUtil.getRootContext(context).runCommand("anim " + context.getPackageName() + " " + newAnim + " " + exit);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Shows the volume panel three times, one second apart, on a background thread. ADJUST_SAME
	 * leaves the level unchanged. VOLUME_MEDIA targets the music stream and VOLUME the default
	 * stream. The method returns at once.
	 */
	private static boolean volume(final Context context, final ActionEnum action) throws InterruptedException {
		final AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		Thread t = new Thread() {
			@Override
			public void run() {
				//Show the volume panel a few times without changing the volume
				for(int i=0; i<3; i++) {
					if(action == ActionEnum.VOLUME_MEDIA) {
						audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
					}else{
						audioManager.adjustVolume(AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
					}
					try {
						// An interrupt only cuts the current wait short; the loop keeps going.
						sleep(1000);
					} catch (InterruptedException e) {
					}
				}
			}
		};
		t.start();
		return true;
	}
	

	/**
	 * Sets the vendor-gesture flag and pauses gesture control, then returns false, which makes
	 * execute return false as well.
	 */
	private static boolean samsungGesture(Context context, LaunchContextEnum launchContext) {
		//Open Samsung gestures and pause gesture control
		PropertiesRepository.getInstance(context).setSamsungGesture(true);
		PropertiesRepository.getInstance(context).setPauseGestures(context, true);
		return false;
	}

	
	/**
	 * Removes every recent task except home tasks: this app's own task with argument 0, any other
	 * with 1. Each task is handled in its own try, so one failure does not stop the rest.
	 */
	private static void closeAllTasks(Context context) {
		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RecentTaskInfo> recent = manager.getRecentTasks(Integer.MAX_VALUE, 0);

		RootAppUtil.RootContext rootContext = RootAppUtil.getRootContext(context);
		for(ActivityManager.RecentTaskInfo taskInfo : recent) {
			try {
				if (taskInfo.baseIntent.getCategories() != null && taskInfo.baseIntent.getCategories().contains(Intent.CATEGORY_HOME)) {
					//Don't close home
					continue;
				} else if (taskInfo.baseIntent.getComponent() != null && taskInfo.baseIntent.getComponent().getPackageName().equals(context.getPackageName())) {
					//Own task
					rootContext.runCommand("removetask " + taskInfo.id + " 0");
				} else {
					rootContext.runCommand("removetask " + taskInfo.id + " 1");
				}
			} catch (Exception e) {
			}
		}
	}


}

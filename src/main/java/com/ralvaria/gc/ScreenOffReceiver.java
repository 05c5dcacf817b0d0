/*
 * Reacts to screen-off, screen-on and user-present broadcasts by switching gesture-related state.
 * On screen-off it marks the screen locked and can restore touch input, show the system bar and
 * resume gestures. Unlocking, seen either as screen-on without the keyguard or as user-present,
 * clears the lock flag and reapplies the bar and touch settings. Both paths refresh the background
 * service icon.
 */
package com.ralvaria.gc;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralvaria.gc.blacklist.BlacklistManager;
import com.ralvaria.gc.disable.DisableManager;
import com.ralvaria.gc.launch.LaunchExecutor;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gc.util.SystemBarUtil;
import com.ralvaria.slf.SLF;

public class ScreenOffReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {		
		SLF.v("ScreenOffReceiver.onReceive: " + intent.getAction());
		PropertiesRepository properties = PropertiesRepository.getInstance(context);
		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			DisableManager.getInstance().onScreenOff();
			if (properties.getRestoreTouchInputOnScreenOff()) {
				properties.setDisableTouchInput(context, false);
				LaunchExecutor.disableTouch(context, false);
			}
			if (properties.getShowBarOnScreenLock()){
				SystemBarUtil.showSystemBar(context, false);
			}
			properties.setScreenLocked(true);
			// Gestures are resumed on lock unless the blacklist itself paused them. A blacklist
			// pause stays in force.
			if (!BlacklistManager.getInstance().isExecutedPause()) {
				properties.setPauseGestures(context, false);
			}
			BackgroundService.updateIcon(context);
		} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			final KeyguardManager myKM = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
			// Screen-on with no keyguard counts as an unlock right away. With the keyguard
			// showing, the unlock waits for ACTION_USER_PRESENT.
			if (!myKM.inKeyguardRestrictedInputMode()){
				onUnlock(context, properties);
			}else{
				BackgroundService.hideNotificationIfNeeded(context);
			}
		}else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
			onUnlock(context, properties);
		}
	}
	
	

	private void onUnlock(Context context, PropertiesRepository properties) {
		properties.setScreenLocked(false);
		if (properties.getHideBarOnScreenUnlock()) {
			SystemBarUtil.hideSystemBar(context, false);
		}
		// Touch blocking is applied again on unlock if the stored setting still asks for it. This
		// undoes the restore done on screen-off.
		if (properties.isDisableTouchInput()){
			LaunchExecutor.disableTouch(context, true);
		}
		BackgroundService.updateIcon(context);
	}
}

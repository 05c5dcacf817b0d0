/*
 * Starts BackgroundService when the device finishes booting, but only if the GestureControl
 * preferences have service on, which defaults to true, and startOnBoot on, which defaults to
 * false.
 */
package com.ralvaria.gc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class Booter extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		
      if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
	    	
	        SharedPreferences prefs 
		        = context.getSharedPreferences(
		                "GestureControl", Context.MODE_PRIVATE);
	        
	        Log.d("GestureControl", "Booted....");
	        // Both must hold, so with no saved values nothing starts.
	        if (prefs.getBoolean(
	                "service", true)
	                && 
	                prefs.getBoolean(
	                        "startOnBoot", false)) {
	        	Log.d("GestureControl", "starting service....");
		        BackgroundService.start(context);
		    }
		    else {
		    	Log.d("GestureControl", "pffff service false....");
		    }
		}
    
	}
	
    static final String TAG = "GestureControl";

}

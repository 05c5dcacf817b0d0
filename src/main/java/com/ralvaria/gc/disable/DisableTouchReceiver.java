/*
 * Receives a broadcast whose boolean "active" extra adds this receiver class to, or removes it
 * from, the touch-disabling sources in DisableManager.
 */
package com.ralvaria.gc.disable;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class DisableTouchReceiver extends BroadcastReceiver {

    public DisableTouchReceiver() {
        super();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra reads as false and withdraws this source.
        boolean active = intent.getBooleanExtra("active", false);
        DisableManager.getInstance().setDisableTouchBroadcast(getClass(), active);
    }
    
}

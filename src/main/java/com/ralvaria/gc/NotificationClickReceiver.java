/*
 * Receives notification clicks and only prints 0 to standard output.
 */
package com.ralvaria.gc;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class NotificationClickReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println(0);
	}

}

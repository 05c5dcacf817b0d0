/*
 * Lets an object report an activity result id and receive activity results with their Intent.
 */
package com.ralvaria.gc.util;

import android.content.Intent;

public interface ActivityResultReceiver {
	public int getActivityResultId();
	public void onActivityResult(int requestCode, int resultCode, Intent data);
}

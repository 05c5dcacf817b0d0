/*
 * Callback for results of the picker activities launched with OnResultEnum request codes.
 */
package com.ralvaria.gc;

import android.content.Intent;

public interface SpenTriggerSoundResultHandler {
	void onActivityResult(int requestCode, int resultCode, Intent pickedData);
}

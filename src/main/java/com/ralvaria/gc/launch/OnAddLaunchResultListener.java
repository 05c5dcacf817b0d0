/*
 * Callback that receives a Launch through onAddLaunchResult.
 */
package com.ralvaria.gc.launch;

public interface OnAddLaunchResultListener {

	public void onAddLaunchResult(Launch launch);
}

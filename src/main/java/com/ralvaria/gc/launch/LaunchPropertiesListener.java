/*
 * Callback told when a launch changes, also supplying a launch through getLaunch.
 */
package com.ralvaria.gc.launch;

public interface LaunchPropertiesListener {

	void onChange(Launch launch);
	
	Launch getLaunch();
}

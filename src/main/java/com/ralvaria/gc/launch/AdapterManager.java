/*
 * Lets a list adapter switch the add-launch dialog to another launch type or action group.
 */
package com.ralvaria.gc.launch;

public interface AdapterManager {

	public void setLaunchType(LaunchTypeEnum launchType);

	public void setLaunchType(LaunchTypeEnum launchType, ActionGroupEnum actionGroup);
}

/*
 * A plain Dialog bound to an owner activity that stores a launch type and list flags. The
 * two-argument constructor also presets that type and turns on includeHomeApp.
 */
package com.ralvaria.gc.launch;

import android.app.Activity;
import android.app.Dialog;

public class AddLaunchDialog extends Dialog {
	private AdapterManagerImpl manager;
	private Activity activity;
	private LaunchTypeEnum launchType;
	private static OnAddLaunchResultListener resultListener;

	private boolean hideApplications;
	private boolean includeHomeApp;

	public AddLaunchDialog(Activity activity) {
		super(activity);
		this.activity = activity;
		this.setOwnerActivity(activity);
	}

	public AddLaunchDialog(Activity activity, LaunchTypeEnum launchType) {
		super(activity);
		this.activity = activity;
		this.launchType = launchType;
		this.includeHomeApp = true;
		this.setOwnerActivity(activity);
	}
}

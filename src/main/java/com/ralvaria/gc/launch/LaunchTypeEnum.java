/*
 * Kinds of launch, each with a fixed English title; LAUNCHPAD's title heads an empty launchpad.
 */
package com.ralvaria.gc.launch;

public enum LaunchTypeEnum {

	DEFAULT("Default"),
	LAUNCHPAD("Launchpad"),
	ACTION("Action"),
	SHORTCUT("Shortcut"),
	APPLICATION("Application"),
	EMPTY("<none>"),
	ICON("Change Icon...");
	
	private String title;
	
	LaunchTypeEnum(String title) {
		this.title = title;
	}
	
	public String getTitle() {
		return title;
	}
}

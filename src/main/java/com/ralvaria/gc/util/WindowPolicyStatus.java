package com.ralvaria.gc.util;

/**
 * What dumpsys window policy tells of the top window; flags are only ever switched on.
 */
public class WindowPolicyStatus {

	/**
	 * Both flags start false until the parsed output sets them.
	 */
	private boolean fullScreen;
	private boolean menuVisible;

	public void setFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
	}

	public void setMenuVisible(boolean menuVisible) {
		this.menuVisible = menuVisible;
	}
}

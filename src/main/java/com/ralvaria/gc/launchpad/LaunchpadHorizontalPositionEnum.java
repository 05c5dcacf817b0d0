/*
 * Horizontal launchpad positions, each pairing a string resource for its label with an android
 * Gravity flag.
 */
package com.ralvaria.gc.launchpad;

import android.view.Gravity;

import com.ralvaria.gc.util.MessageContainer;
import com.ralvaria.gclib.R;

public enum LaunchpadHorizontalPositionEnum implements MessageContainer.MessageKey {

	CENTER(R.string.position_center, Gravity.CENTER_HORIZONTAL),
	LEFT(R.string.position_left, Gravity.LEFT),
	RIGHT(R.string.position_right, Gravity.RIGHT);
	
	private int messageKey;
	/**
	 * One of CENTER_HORIZONTAL, LEFT or RIGHT, returned unchanged by getGravity.
	 */
	private int gravity;

	LaunchpadHorizontalPositionEnum(int key, int gravity) {
		this.messageKey = key;
		this.gravity = gravity;
	}
	
	@Override
	public int getMessageKey() {
		return messageKey;
	}

	public int getGravity() {
		return gravity;
	}
}

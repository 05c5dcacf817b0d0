/*
 * Stored per-app modes, each pairing a label string resource with an icon drawable for
 * MessageContainer lists. Modes are persisted by constant name, so a renamed constant turns
 * existing entries into unreadable ones that PerAppSettingsManager.getAppSettings reads as null.
 */
package com.ralvaria.gc.blacklist;

import com.ralvaria.gc.util.MessageContainer;
import com.ralvaria.gclib.R;

/**
 * The user-configured stored per-app settings.
 *
 */
public enum BlacklistModeEnum implements MessageContainer.MessageKeyWithIcon {
	/**
	 * For a real app BlacklistManager treats DEFAULT like no entry and uses the "_default" entry's
	 * mode instead.
	 */
	DEFAULT(R.string.BlacklistModeEnum_DEFAULT, R.drawable.ic_remove_circle_outline_grey600_48dp),
	ACTIVE(R.string.BlacklistModeEnum_ACTIVE, R.drawable.ic_gesture_grey600_48dp),														
	INACTIVE(R.string.BlacklistModeEnum_INACTIVE, R.drawable.ic_block_grey600_48dp);

	private int messageKey;
	private int icon;
	
	private BlacklistModeEnum(int messageKey, int icon) {
		this.messageKey = messageKey;
		this.icon = icon;
	}

	@Override
	public int getIcon() {
		return icon;
	}

	@Override
	public int getMessageKey() {
		return messageKey;
	}

}

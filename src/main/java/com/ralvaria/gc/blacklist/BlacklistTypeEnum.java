/*
 * Lists the blacklist use cases as launch-list entries, each with a label string resource.
 * isHidden hides the hide-bar and trigger entries whenever VersionUtil reports Spen mode, leaving
 * pause and app-cycle visible. Every entry reports itself sortable.
 */
package com.ralvaria.gc.blacklist;

import android.content.Context;

import com.ralvaria.gc.launch.LaunchListType;
import com.ralvaria.gc.util.MessageContainer;
import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.gclib.R;

/**
 * The different use cases for blacklist, influencing repository settings and visibilty.
 *
 */
public enum BlacklistTypeEnum implements MessageContainer.MessageKey, LaunchListType, MessageContainer.Hideable {
	BLACKLIST_PAUSE(R.string.blacklist_pause_gestures), BLACKLIST_TRIGGER(R.string.blacklist_trigger), 
	BLACKLIST_HIDE_BAR(R.string.blacklist_hide_bar), BLACKLIST_APP_CYCLE(R.string.blacklist_app_cycle);

	private int messageKey;

	private BlacklistTypeEnum(int messageKey) {
		this.messageKey = messageKey;
	}

	@Override
	public int getMessageKey() {
		return messageKey;
	}
	
	@Override
	public boolean isHidden(Context context) {
		// hide bar and trigger entries are hidden in Spen mode
		if (this == BLACKLIST_HIDE_BAR && VersionUtil.isSpenMode(context)) {
			return true;
		} else if (this == BLACKLIST_TRIGGER && VersionUtil.isSpenMode(context)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean isSortable() {
		return true;
	}
}

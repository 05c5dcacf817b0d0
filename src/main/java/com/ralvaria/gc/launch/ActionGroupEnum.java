/*
 * Sorts actions into named groups, each with a string resource title, a drawable and an ordered
 * action array, and one action may sit in several groups (HOME is in LITE and NAVIGATION). Two
 * static sets, filled through setHiddenActions and setHiddenGroups, filter what getActions and
 * getGroups return; before either setter is called nothing is filtered. Enum constants are single
 * shared instances, so setTitle, setIcon and setActions change a group for every caller in the
 * process.
 */
package com.ralvaria.gc.launch;

import static com.ralvaria.gc.launch.ActionEnum.*;

import android.content.Context;

import com.ralvaria.launchpad.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public enum ActionGroupEnum {

	LITE(R.string.action_group_lite, R.drawable.group_buttons, HOME, BACK, MENU, RECENT_LIST, SCREEN_OFF, APP_PREVIOUS, APP_NEXT, TOGGLE_BAR) //
	, NAVIGATION(R.string.action_group_navigation, R.drawable.group_buttons, HOME, BACK, MENU, GOOGLE_NOW, GOOGLE_NOW_TAP, SEARCH, SEARCH_VOICE, LONG_SEARCH, VOLUME, VOLUME_MEDIA, RECENT_LIST, //
			SCREEN_OFF, POWER_MENU, NOTIFICATION_PANEL, SETTINGS_PANEL, TOGGLE_BAR, INPUT_METHOD) //
	, APPLICATION_MANAGER(R.string.action_group_applications, R.drawable.group_application_manager, APP_PREVIOUS, APP_NEXT, ALT_TAB, KILL) //
	, BROWSER(R.string.action_group_browser, R.drawable.group_browser, BACK, FORWARD, REFRESH //
			, BROWSER_NEW_TAB, BROWSER_NEW_INCOGNITO_TAB, BROWSER_CLOSE_TAB, BROWSER_NEXT_TAB, BROWSER_PREVIOUS_TAB //
			, BROWSER_BOOKMARKS, BROWSER_ADD_BOOKMARK, BROWSER_FIND_IN_PAGE //
			, BROWSER_HISTORY, PAGE_END, PAGE_TOP, PAGE_DOWN, PAGE_UP //
	) //
	, SETTINGS(R.string.action_group_settings, R.drawable.group_toggles, TOGGLE_ROTATION, TOGGLE_WIFI, TOGGLE_BLUETOOTH, TOGGLE_SOUND) //
	, MEDIA(R.string.action_group_media, R.drawable.group_media, TOGGLE_FLASH, SCREENSHOT, MEDIA_PLAY_PAUSE, MEDIA_PREVIOUS, MEDIA_NEXT, MEDIA_STOP, VOLUME_MEDIA) //
	, SAMSUNG(R.string.action_group_samsung, R.drawable.group_samsung, SAMSUNG_SCREENSHOT, DISABLE_TOUCH) //
	, GESTURES(R.string.action_group_gestures, R.drawable.group_gmd, PAUSE_GC, EXIT_GC) //
	;

	private int title;
	private int icon;

	/**
	 * Holds the varargs array from the constructor until setActions swaps in another.
	 */
	private ActionEnum[] actions;

	ActionGroupEnum(int title, int icon, ActionEnum... actions) {
		this.title = title;
		this.icon = icon;
		this.actions = actions;
	}

	public int getTitle() {
		return title;
	}

	public void setTitle(int title) {
		this.title = title;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	/**
	 * Copies the array into a new ArrayList so removing hidden actions leaves the group's array
	 * untouched. For example NAVIGATION has 17 actions; with HOME and VOLUME hidden it returns 15,
	 * in declared order.
	 */
	public List<ActionEnum> getActions(Context context) {

		List<ActionEnum> result = new ArrayList<ActionEnum>(Arrays.asList(actions));

		// Filter out hidden actions
		if (hiddenActionSet != null) {
			// removeAll drops every occurrence of each hidden action.
			result.removeAll(hiddenActionSet);
		}

		return result;
	}

	/**
	 * Groups come back in declaration order minus the hidden ones; hiding all of them gives an
	 * empty list, which AdapterManagerImpl answers by listing actions without groups.
	 */
	public static List<ActionGroupEnum> getGroups() {
		List<ActionGroupEnum> result = new ArrayList<ActionGroupEnum>(Arrays.asList(ActionGroupEnum.values()));

		// Filter out hidden groups
		if (hiddenGroupSet != null) {
			result.removeAll(hiddenGroupSet);
		}

		return result;
	}

	public void setActions(ActionEnum[] actions) {
		this.actions = actions;

	}

	// Hidden actions/groups
	private static Set<ActionEnum> hiddenActionSet;

	private static Set<ActionGroupEnum> hiddenGroupSet;

	/**
	 * Replaces the whole set each call; duplicates collapse, and a call with no arguments leaves
	 * an empty set so nothing is hidden.
	 */
	public static void setHiddenActions(ActionEnum... action) {
		hiddenActionSet = new HashSet<ActionEnum>(Arrays.asList(action));
	}

	/**
	 * Same replace-all rule as setHiddenActions, applied to getGroups.
	 */
	public static void setHiddenGroups(ActionGroupEnum... group) {
		hiddenGroupSet = new HashSet<ActionGroupEnum>(Arrays.asList(group));
	}
}

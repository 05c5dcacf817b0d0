/*
 * Owns the add-launch dialog's one list view and swaps its adapter as the user moves between
 * launch types and action groups. Each adapter is built on first request and reused afterwards, so
 * its state survives moving back and forth. A null launch type shows the top-level launch type
 * list, and ACTION shows the group list, or all actions at once when getGroups is empty.
 * setListAdapter retitles the dialog from the adapter's getTitle, so every adapter it receives
 * must implement ClickableAdapter.
 */
package com.ralvaria.gc.launch;

import android.widget.AdapterView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

public class AdapterManagerImpl implements AdapterManager {

	private AdapterView<ListAdapter> list;
	private AddLaunchArrayAdapter launchAdapter;
	private AddActionGroupArrayAdapter actionGroupAdapter;
	private AddActionArrayAdapter actionAdapter;
	private AddApplicationArrayAdapter applicationAdapter;
	private AddLaunchPadArrayAdapter launchpadAdapter;
	private AddShortcutArrayAdapter shortcutAdapter;

	private AddLaunchDialogFragment dialog;
	private LaunchTypeEnum launchType;
	private boolean includeHomeApp;

	public AdapterManagerImpl(AddLaunchDialogFragment dialog, AdapterView<ListAdapter> list, boolean includeHomeApp) {
		this.list = list;
		this.dialog = dialog;
		this.includeHomeApp = includeHomeApp;
	}

	/**
	 * Null means the top level of the dialog, the list of launch types minus the dialog's hidden
	 * ones.
	 */
	public ListAdapter getAdapter(LaunchTypeEnum launchType) {

		if (launchType == null) {
			if (launchAdapter == null) {
				launchAdapter = new AddLaunchArrayAdapter(dialog, this, dialog.getHiddenLaunchTypeSet());
			}
			return launchAdapter;
		} else {
			switch (launchType) {
			case ACTION:
				List<ActionGroupEnum> groups = ActionGroupEnum.getGroups();
				// Groups are shown only when at least one survives the hidden-group filter.
				if (!groups.isEmpty()) {
					if (actionGroupAdapter == null) {
						actionGroupAdapter = new AddActionGroupArrayAdapter(dialog, this);
					}
					return actionGroupAdapter;
				} else {
					if (actionAdapter == null) {
						// The new list becomes the adapter's backing list, and setActionGroup
						// refills it in place.
						actionAdapter = new AddActionArrayAdapter(dialog, null, new ArrayList<ActionEnum>());
					} else {
						// A null group refills the reused adapter with every ActionEnum constant.
						actionAdapter.setActionGroup(null);
					}
					return actionAdapter;
				}
			case APPLICATION:
				if (applicationAdapter == null) {
					applicationAdapter = new AddApplicationArrayAdapter(dialog, includeHomeApp);
				}
				return applicationAdapter;
			case LAUNCHPAD:
				if (launchpadAdapter == null) {
					launchpadAdapter = new AddLaunchPadArrayAdapter(dialog);
				}
				return launchpadAdapter;
			case SHORTCUT:
				if (shortcutAdapter == null) {
					shortcutAdapter = new AddShortcutArrayAdapter(dialog);
				}
				return shortcutAdapter;
			default:
				if (launchAdapter == null) {
					launchAdapter = new AddLaunchArrayAdapter(dialog, this, dialog.getHiddenLaunchTypeSet());
				}
				return launchpadAdapter;
			}
		}
	}

	@Override
	public void setLaunchType(LaunchTypeEnum launchType) {
		this.launchType = launchType;
		setListAdapter(getAdapter(launchType));
	}

	@Override
	public void setLaunchType(LaunchTypeEnum launchType, ActionGroupEnum actionGroup) {
		this.launchType = launchType;

		if (actionAdapter == null) {
			actionAdapter = new AddActionArrayAdapter(dialog, actionGroup, new ArrayList<ActionEnum>());
		} else {
			actionAdapter.setActionGroup(actionGroup);
		}

		setListAdapter(actionAdapter);
	}

	/**
	 * The cast fails with ClassCastException for any adapter that is not a ClickableAdapter.
	 */
	public void setListAdapter(ListAdapter adapter) {
		list.setAdapter(adapter);

		dialog.getDialog().setTitle(((ClickableAdapter) adapter).getTitle(dialog.getActivity()));
	}

	public LaunchTypeEnum getLaunchType() {
		return launchType;
	}
}

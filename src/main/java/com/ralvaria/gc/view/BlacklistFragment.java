/*
 * Shows the launch list kept for each blacklist type in one list view, with a spinner to switch
 * between types. onActivityCreated builds one LaunchArrayAdapter per BlacklistTypeEnum value ahead
 * of time and keeps them in adapterMap. A spinner selection then only swaps which adapter the list
 * shows. The same method connects the add button to a dialog and the notification toggle to
 * PropertiesRepository. A long press on the list opens an Add/Remove context menu. Remove deletes
 * the pressed launch from the repository, under the type currently chosen in the spinner.
 */
package com.ralvaria.gc.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.ToggleButton;

import com.ralvaria.gc.DialogEnum;
import com.ralvaria.gc.blacklist.BlacklistTypeEnum;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchListRepository;
import com.ralvaria.gc.launch.LaunchListType;
import com.ralvaria.gc.util.MessageContainer;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gclib.R;
import com.ralvaria.slf.SLF;

import java.util.HashMap;
import java.util.Map;

public class BlacklistFragment extends Fragment {
	/**
	 * One adapter per blacklist type, filled in onActivityCreated; switching types looks an
	 * adapter up here instead of reloading a list.
	 */
	private Map<BlacklistTypeEnum, LaunchArrayAdapter> adapterMap;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		// Inflated without attaching; onActivityCreated later finds its views through the
		// activity, so by then the layout must be in the activity's view tree.
		return inflater.inflate(R.layout.fragment_blacklist, container, false);
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		final Activity activity = getActivity();
		final PropertiesRepository prop = PropertiesRepository.getInstance(activity);

		final ListView blacklistView = (ListView)activity.findViewById(R.id.blacklistView);
		// Registering makes long presses on rows call onCreateContextMenu below.
		registerForContextMenu(blacklistView);

		adapterMap = new HashMap<BlacklistTypeEnum, LaunchArrayAdapter>();
		// Each enum value gets its own adapter over the repository's launch list for that type.
		for(final BlacklistTypeEnum bte : BlacklistTypeEnum.values())
			adapterMap.put(bte, new LaunchArrayAdapter(activity, R.layout.launch_list_row, LaunchListRepository.getInstance().getLaunchList(activity, bte)));

		final Spinner spinnerBlacklistType = (Spinner) activity.findViewById(R.id.spinnerBlacklistType);
		final ArrayAdapter<MessageContainer<BlacklistTypeEnum>> adapter = new ArrayAdapter<MessageContainer<BlacklistTypeEnum>>(activity, android.R.layout.simple_spinner_item, MessageContainer.asArrayVisibleOnly(getActivity(), BlacklistTypeEnum.values()));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerBlacklistType.setAdapter(adapter);
		spinnerBlacklistType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id) {
				// Spinner entries wrap the enum value in a MessageContainer; getValue() is the key
				// into adapterMap.
				final MessageContainer<BlacklistTypeEnum> selectedItem = (MessageContainer<BlacklistTypeEnum>)spinnerBlacklistType.getSelectedItem();
				blacklistView.setAdapter(adapterMap.get(selectedItem.getValue()));
			}
			@Override public void onNothingSelected(AdapterView<?> parent) {}
		});
		// Shows the first enum value's list until the spinner reports a selection.
		blacklistView.setAdapter(adapterMap.get(BlacklistTypeEnum.values()[0]));

		((Button) activity.findViewById(R.id.buttonAddBlacklistItem)).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(final View v) {
				// The activity shows the dialog by its managed-dialog id, which is the enum's
				// ordinal.
				getActivity().showDialog(DialogEnum.ADD_APPLICATION_DIALOG.ordinal());
			}
		});

	    final ToggleButton toggle = (ToggleButton) activity.findViewById(R.id.toggleBlacklistNotification);
	    // The toggle starts from the stored setting. By the time onClick runs the button has
	    // already flipped, so isChecked() is the new value to save.
	    toggle.setChecked(prop.getShowBlacklistNotification());
	    toggle.setOnClickListener(new View.OnClickListener() {
	        @Override public void onClick(View v) {
	        	prop.setShowBlacklistNotification(activity, toggle.isChecked());
	        }
	    });
	}

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu.ContextMenuInfo info) {
    	// Failures while building the menu are logged and swallowed, leaving a partial or empty
    	// menu; the super call still runs.
    	try {
	    	final ListView listView = ((ListView) getActivity().findViewById(R.id.blacklistView));
	    	// Items are added only for long presses on this fragment's list, and only once its
	    	// view, adapter and menu info exist.
	    	if (view == listView && listView != null && listView.getAdapter() != null && info != null) {
	    		// Ids 0 and 1 are the ones onContextItemSelected checks. The list set as action
	    		// view marks both items as belonging to this menu.
	    		menu.add(Menu.NONE, 0, Menu.NONE, "Add").setActionView(listView);
	    		menu.add(Menu.NONE, 1, Menu.NONE, "Remove").setActionView(listView);
	    		final AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) info;
	    		// The row's position from the menu info indexes the shown adapter; with no item,
	    		// the title falls back to "Blacklist".
	    		final Launch item = (Launch) listView.getAdapter().getItem(menuInfo.position);
	    		if (item != null)
	    			menu.setHeaderTitle(item.getTitle(getActivity()));
	    		else
	    			menu.setHeaderTitle("Blacklist");
	    	}
    	} catch(Exception e) {
    		SLF.e("BlacklistFragment.onCreateContextMenu", e);
    	}
    	super.onCreateContextMenu(menu, view, info);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	final ListView listView = ((ListView) getActivity().findViewById(R.id.blacklistView));
    	// Items whose action view is not this list pass straight to super.
    	if (item.getActionView() == listView) {
    		final AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    		// The pressed launch is read up front but is used only by Remove.
    		final Launch launch = (Launch) listView.getAdapter().getItem(menuInfo.position);
    		if (item.getItemId() == 0) {
    			getActivity().showDialog(DialogEnum.ADD_APPLICATION_DIALOG.ordinal());
    		} else
    		if (item.getItemId() == 1) {
    			// The type comes from the spinner, which matches the shown adapter because every
    			// selection swaps it.
    			final Spinner spinnerBlacklistType = (Spinner) getActivity().findViewById(R.id.spinnerBlacklistType);
    			final MessageContainer<BlacklistTypeEnum> selectedItem = (MessageContainer<BlacklistTypeEnum>)spinnerBlacklistType.getSelectedItem();
        		LaunchListRepository.getInstance().remove(getActivity(), selectedItem.getValue(), launch);
    			((LaunchArrayAdapter)listView.getAdapter()).notifyDataSetChanged();
    		}
    	}
        // Super's result is returned even when the item was handled here.
        return super.onContextItemSelected(item);
    }
}

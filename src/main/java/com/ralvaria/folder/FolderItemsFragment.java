package com.ralvaria.folder;

import android.app.Fragment;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.ralvaria.gc.launch.AddLaunchDialogFragment;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gc.launch.OnAddLaunchResultListener;
import com.ralvaria.gc.view.LaunchArrayAdapter;
import com.ralvaria.launchpad.R;

import java.util.Collections;
import java.util.List;

/**
 * Edits one folder's launches: the button adds one through AddLaunchDialogFragment, a long press
 * moves one up or down or removes it. Every change is saved through FolderManager.
 */
public class FolderItemsFragment extends Fragment {

	private Folder folder;

	private LaunchArrayAdapter adapter;

	private AddLaunchDialogFragment addLaunchDialogFragment;

	public FolderItemsFragment() {
	}

	/**
	 * Call this before the fragment is shown.
	 */
	public void setFolder(Folder folder) {
		this.folder = folder;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_folder_items, container, false);

		ListView list = (ListView) rootView.findViewById(R.id.folder_items_list);

		// The adapter works on the folder's own list, so its changes are what save writes.
		adapter = new LaunchArrayAdapter(getActivity(), R.layout.folder_row, folder.getItems());

		list.setAdapter(adapter);

		registerForContextMenu(list);

		Button addButton = (Button) rootView.findViewById(R.id.folder_items_add_button);

		addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Made once and reused, so the hidden types set here stay set. The listener is set
				// again on each click and adds through the adapter field, which onCreateView
				// replaces whenever the view is made again.
				if (addLaunchDialogFragment == null) {
					addLaunchDialogFragment = new AddLaunchDialogFragment();
					// A folder holds what the launchpad starts: no launchpad, no icon change.
					addLaunchDialogFragment.hideLaunchType(LaunchTypeEnum.LAUNCHPAD, LaunchTypeEnum.ICON);
				}

				addLaunchDialogFragment.setListener(new OnAddLaunchResultListener() {

					public void onAddLaunchResult(Launch launch) {

						// Appends to the folder's own list through the adapter, which also redraws
						// the list. Every local folder is then written.
						adapter.add(launch);

						FolderManager.save(getActivity());
					}
				});

				addLaunchDialogFragment.show(getFragmentManager(), "addLaunchDialogFragment");
			}
		});

		return rootView;
	}

	@Override
	public void onStart() {

		super.onStart();

		getActivity().getActionBar().setTitle(folder.getName());
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		super.onCreateContextMenu(menu, v, menuInfo);

		getActivity().getMenuInflater().inflate(R.menu.folder_items_context_menu, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();

		List<Launch> items = folder.getItems();

		if (item.getItemId() == R.id.menu_folder_item_up) {

			// Moving the first row up or the last row down changes nothing, yet the list is still
			// redrawn and saved.
			if (info.position > 0) {
				Collections.swap(items, info.position, info.position - 1);
			}
		} else if (item.getItemId() == R.id.menu_folder_item_down) {

			if (info.position < items.size() - 1) {
				Collections.swap(items, info.position, info.position + 1);
			}
		} else if (item.getItemId() == R.id.menu_folder_item_remove) {

			// The row's position in the list is taken as the item's index in the folder.
			items.remove(info.position);
		} else {

			// Items of other context menus go to the base class, and nothing is saved.
			return super.onContextItemSelected(item);
		}

		// The list was changed directly rather than through the adapter, so the adapter must be
		// told.
		adapter.notifyDataSetChanged();

		FolderManager.save(getActivity());

		return true;
	}
}

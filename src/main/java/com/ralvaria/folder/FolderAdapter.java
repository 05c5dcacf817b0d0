package com.ralvaria.folder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchPropertiesListener;
import com.ralvaria.gc.launch.LaunchPropertyKey;
import com.ralvaria.launchpad.R;
import com.nhaarman.listviewanimations.ArrayAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.UndoAdapter;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Rows of FolderManagerFragment's list. The base class wraps the given list, so swapItems
 * reorders FolderManager's list itself. Each row's check box tells whether the folder is in the
 * listener's launch.
 */
public class FolderAdapter extends ArrayAdapter<Folder> implements UndoAdapter {

	private Context context;
	private LaunchPropertiesListener listener;

	/**
	 * Pass FolderManager's live list: dragging reorders this very list, and save writes its order.
	 */
	public FolderAdapter(Context context, List<Folder> folders, LaunchPropertiesListener listener) {
		super(folders);
		this.context = context;
		this.listener = listener;
	}

	/**
	 * Drops the ids of folders no longer listed from the launch's folder set, and tells the
	 * listener when the set changed.
	 */
	public void notifyFolderChangeListener() {
		Launch launch = listener.getLaunch();
		Set<Long> folderIds = launch.getProperty(LaunchPropertyKey.FOLDERS_KEY);
		Set<Long> listedIds = new HashSet<Long>();
		for (Folder folder : getItems()) {
			listedIds.add(folder.getId());
		}
		// retainAll returns true only when an id was dropped, so the listener hears of real
		// changes only. Imported folders count as listed.
		if (folderIds.retainAll(listedIds)) {
			launch.setProperty(LaunchPropertyKey.FOLDERS_KEY, folderIds);
			listener.onChange(launch);
		}
	}

	/**
	 * Folder does not override hashCode, so the id belongs to the object: a folder loaded again
	 * after setProvider gets a new one.
	 */
	@Override
	public long getItemId(int position) {
		// From the folder itself, not its position, so a row keeps its id when dragged.
		return getItem(position).hashCode();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		if (rowView == null) {
			rowView = LayoutInflater.from(context).inflate(R.layout.folder_manager_row, parent, false);
		}
		final Folder folder = getItem(position);
		TextView name = (TextView) rowView.findViewById(R.id.folder_name);
		name.setText(folder.getName());
		CheckBox checkBox = (CheckBox) rowView.findViewById(R.id.folder_checkbox);
		// Set from the launch on every bind, so a recycled row never keeps the state of the folder
		// it showed before.
		checkBox.setChecked(listener.getLaunch().getProperty(LaunchPropertyKey.FOLDERS_KEY).contains(folder.getId()));
		// A click listener rather than a checked-change one, so setChecked on a recycled row
		// changes nothing.
		checkBox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Launch launch = listener.getLaunch();
				Set<Long> folderIds = launch.getProperty(LaunchPropertyKey.FOLDERS_KEY);
				// The box has already toggled when the click listener runs, so isChecked is the
				// new state.
				if (((CheckBox) v).isChecked()) {
					folderIds.add(folder.getId());
				} else {
					folderIds.remove(folder.getId());
				}
				launch.setProperty(LaunchPropertyKey.FOLDERS_KEY, folderIds);
				listener.onChange(launch);
			}
		});
		return rowView;
	}

	@NonNull
	@Override
	public View getUndoView(int position, View convertView, @NonNull ViewGroup parent) {
		// Nothing in the undo row depends on the position, so a given view is returned as it is.
		View view = convertView;
		if (view == null) {
			view = LayoutInflater.from(context).inflate(R.layout.undo_row, parent, false);
		}
		return view;
	}

	@NonNull
	@Override
	public View getUndoClickView(@NonNull View view) {
		return view.findViewById(R.id.undo_row_undobutton);
	}
}

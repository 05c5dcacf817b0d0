/*
 * Lists the action groups as rows in the add-launch dialog. Each row shows the group's title, its
 * action count and a resized icon. Clicking a row hands the chosen group to the AdapterManager,
 * which switches the dialog's list to that group's actions. Going back resets the manager to the
 * top-level launch-type list.
 */
package com.ralvaria.gc.launch;

import android.app.DialogFragment;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvaria.gc.util.IconResizer;
import com.ralvaria.launchpad.R;

public class AddActionGroupArrayAdapter extends ArrayAdapter<ActionGroupEnum> implements ClickableAdapter {
	private AddLaunchDialogFragment dialog;
	private AdapterManager manager;

	public AddActionGroupArrayAdapter(AddLaunchDialogFragment dialog,
			AdapterManager manager) {
		super(dialog.getActivity(), android.R.layout.simple_spinner_item,
				ActionGroupEnum.getGroups());
		this.manager = manager;
		this.dialog = dialog;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		if (view == null) {
			view = dialog.getActivity().getLayoutInflater()
					.inflate(R.layout.add_launch_row, parent, false);
		}

		ActionGroupEnum actionGroup = getItem(position);
		IconResizer iconResizer = new IconResizer(dialog.getActivity());

		TextView textViewLabel = (TextView) view.findViewById(R.id.label);
		// The label is the localized title followed by the group's current action count in
		// parentheses; a group that returns 3 actions for this activity shows "Title (3)". The
		// count is recomputed on every bind.
		textViewLabel.setText(dialog.getString(actionGroup.getTitle()) + " ("
				+ actionGroup.getActions(dialog.getActivity()).size() + ")");

		// Both branches set the right-hand drawable, so a recycled row from a disabled position
		// does not carry its alert marker onto an enabled one.
		if (!isEnabled(position)) {
			textViewLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					android.R.drawable.ic_dialog_alert, 0);
		} else {
			textViewLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}

		ImageView imageView = (ImageView) view.findViewById(R.id.icon);
		Drawable resizedDrawable = iconResizer.createIconThumbnail(dialog
				.getResources().getDrawable(actionGroup.getIcon()));
		imageView.setImageDrawable(resizedDrawable);

		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ActionGroupEnum actionGroup = getItem(position);
		// The group travels with ACTION, so the manager can build the action list for that group
		// alone.
		manager.setLaunchType(LaunchTypeEnum.ACTION, actionGroup);
	}

	public void onBack(DialogFragment dialogFragment, AdapterManager manager) {
		// A null launch type stands for the top-level list of launch types.
		manager.setLaunchType(null);
	}

	public CharSequence getTitle(Context context) {
		return context.getText(R.string.title_add_action_group);
	}
}

/*
 * Lists every launchpad position as a row with one shared icon. Clicking a row produces a
 * LAUNCHPAD Launch whose POSITION property holds the chosen value. The result is passed through
 * the dialog, which then closes. Back returns the manager to the top-level list.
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

import com.ralvaria.gc.launchpad.LaunchpadTypeEnum;
import com.ralvaria.gc.util.IconResizer;
import com.ralvaria.launchpad.R;

public class AddLaunchPadArrayAdapter extends ArrayAdapter<LaunchpadTypeEnum>
		implements ClickableAdapter {
	private AddLaunchDialogFragment dialog;

	public AddLaunchPadArrayAdapter(AddLaunchDialogFragment dialog) {
		super(dialog.getActivity(), android.R.layout.simple_spinner_item,
				LaunchpadTypeEnum.values());
		this.dialog = dialog;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		if (view == null) {
			view = dialog.getActivity().getLayoutInflater()
					.inflate(R.layout.add_launch_row, parent, false);
		}

		LaunchpadTypeEnum launchpadTypeEnum = getItem(position);
		IconResizer iconResizer = new IconResizer(dialog.getActivity());

		TextView textViewLabel = (TextView) view.findViewById(R.id.label);
		// The enum supplies a string resource id, which is resolved through the dialog.
		textViewLabel.setText(dialog.getString(launchpadTypeEnum.getMessageKey()));

		if (!isEnabled(position)) {
			textViewLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0,
					R.drawable.ic_launchpad, 0);
		} else {
			textViewLabel.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}

		ImageView imageView = (ImageView) view.findViewById(R.id.icon);
		// Every row shows the same module icon; only the label differs between positions.
		Drawable resizedDrawable = iconResizer.createIconThumbnail(dialog
				.getResources().getDrawable(R.drawable.ic_view_module_grey600_48dp));
		imageView.setImageDrawable(resizedDrawable);

		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		LaunchpadTypeEnum launchpadTypeEnum = getItem(position);
		Launch launch = new Launch(LaunchTypeEnum.LAUNCHPAD);
		launch.setProperty(LaunchPropertyKey.POSITION, launchpadTypeEnum);
		dialog.onAddLaunchResult(launch);
		dialog.dismiss();
	}

	@Override
	public boolean isEnabled(int position) {
		return true;
	}

	public void onBack(DialogFragment dialogFragment, AdapterManager manager) {
		// Back returns to the top-level launch-type list.
		manager.setLaunchType(null);
	}

	public CharSequence getTitle(Context context) {
		return context.getText(R.string.title_add_launchpad);
	}
}

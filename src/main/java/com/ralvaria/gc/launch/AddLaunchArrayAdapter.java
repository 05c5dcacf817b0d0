/*
 * Shows the top-level menu of launch types, minus the ones the dialog was told to exclude. A click
 * on EMPTY, DEFAULT or LAUNCHPAD produces a result and closes the dialog at once. ICON starts an
 * external icon picker, whose result returns to the dialog's onActivityResult. Any other type asks
 * the AdapterManager to switch the list to that type's adapter. Back here dismisses the dialog,
 * since there is no higher level.
 */
package com.ralvaria.gc.launch;

import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvaria.gc.launchpad.LaunchpadTypeEnum;
import com.ralvaria.launchpad.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class AddLaunchArrayAdapter extends ArrayAdapter<LaunchTypeEnum>
		implements ClickableAdapter {
	private AddLaunchDialogFragment dialog;
	private AdapterManager manager;

	public AddLaunchArrayAdapter(AddLaunchDialogFragment dialog,
			AdapterManager manager, Set<LaunchTypeEnum> excludedSet) {
		super(dialog.getActivity(), android.R.layout.simple_spinner_item,
				getItems(excludedSet));
		this.manager = manager;
		this.dialog = dialog;
	}

	/**
	 * The enum values are copied into an ArrayList because the list from Arrays.asList has a fixed
	 * size and removeAll would throw on it. An empty excluded set keeps every type.
	 */
	private static List<LaunchTypeEnum> getItems(Set<LaunchTypeEnum> excludedSet) {
		List<LaunchTypeEnum> itemTypeList = new ArrayList<LaunchTypeEnum>(
				Arrays.asList(LaunchTypeEnum.values()));

		itemTypeList.removeAll(excludedSet);

		return itemTypeList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		if (view == null) {
			view = dialog.getActivity().getLayoutInflater()
					.inflate(R.layout.add_launch_row, parent, false);
		}

		LaunchTypeEnum item = getItem(position);

		TextView textViewLabel = (TextView) view.findViewById(R.id.label);
		// The title comes through the dialog, so a caller-supplied title replaces the enum's
		// default.
		textViewLabel.setText(dialog.getLaunchTypeTitle(item));

		ImageView icon = (ImageView) view.findViewById(R.id.icon);

		// A type with no case here keeps whatever image the recycled view last held.
		switch (item) {
		case ACTION:
			icon.setImageResource(R.drawable.ic_actions);
			break;
		case APPLICATION:
			icon.setImageResource(R.drawable.ic_applications);
			break;
		case EMPTY:
			icon.setImageResource(R.drawable.ic_remove_action);
			break;
		case ICON:
			icon.setImageResource(R.drawable.ic_select_icon);
			break;
		case SHORTCUT:
			icon.setImageResource(R.drawable.ic_shortcuts);
			break;
		case LAUNCHPAD:
			icon.setImageResource(R.drawable.ic_launchpad);
			break;
		case DEFAULT:
			icon.setImageResource(R.drawable.ic_remove_circle_outline_grey600_48dp);
			break;
		default:
			break;
		}

		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		LaunchTypeEnum item = getItem(position);

		if (item == LaunchTypeEnum.EMPTY) {
			Launch launch = new Launch(LaunchTypeEnum.EMPTY);
			dialog.onAddLaunchResult(launch);
			dialog.dismiss();
		} else if (item == LaunchTypeEnum.ICON) {
			// The picker's reply is keyed by ICON_RESULT_ID, which the dialog's onActivityResult
			// checks to build an ICON launch from the returned bitmap.
			final Intent pickIcon = new Intent(
					"org.adw.launcher.icons.ACTION_PICK_ICON");
			pickIcon.addCategory(Intent.CATEGORY_DEFAULT);

			try {
				dialog.startActivityForResult(pickIcon,
						AddLaunchDialogFragment.ICON_RESULT_ID);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(getContext(),
						"ADW compatible icon pack not found", Toast.LENGTH_SHORT)
						.show();
			}
		} else if (item == LaunchTypeEnum.DEFAULT) {
			// DEFAULT reports a null launch rather than a Launch object, so the listener must
			// accept null.
			dialog.onAddLaunchResult(null);
			dialog.dismiss();
		} else if (item == LaunchTypeEnum.LAUNCHPAD) {
			Launch launch = new Launch(LaunchTypeEnum.LAUNCHPAD);
			// Choosing LAUNCHPAD from this menu skips the position list and fixes the position at
			// CENTER.
			launch.setProperty(LaunchPropertyKey.POSITION, LaunchpadTypeEnum.CENTER);
			dialog.onAddLaunchResult(launch);
			dialog.dismiss();
		} else {
			// Types such as ACTION, APPLICATION and SHORTCUT open a second list through the
			// manager instead of finishing.
			manager.setLaunchType(item);
		}
	}

	public void onBack(DialogFragment dialogFragment, AdapterManager manager) {
		dialogFragment.dismiss();
	}

	public CharSequence getTitle(Context context) {
		return context.getText(R.string.title_add_launch);
	}
}

/*
 * Lists the actions of one group, or every ActionEnum constant when the group is null, as rows
 * with a title and a resized icon. Rows whose action needs a higher SDK than the device runs are
 * disabled and marked with an alert icon. The items list is the one ArrayAdapter holds, so
 * getItems clears and refills it in place when the group changes. A click turns the action into an
 * ACTION Launch for the dialog and closes it, and Back returns to the group list or the top level.
 */
package com.ralvaria.gc.launch;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvaria.gc.util.IconResizer;
import com.ralvaria.launchpad.R;

import java.util.Arrays;
import java.util.List;

public class AddActionArrayAdapter extends ArrayAdapter<ActionEnum> implements ClickableAdapter {

	private ActionGroupEnum actionGroup;
	private AddLaunchDialogFragment dialog;
	private List<ActionEnum> items;

	public AddActionArrayAdapter(AddLaunchDialogFragment dialog, ActionGroupEnum actionGroup, List<ActionEnum> items) {
		// getItems is static and runs before super, so the list is already filled when
		// ArrayAdapter receives it.
		super(dialog.getActivity(), android.R.layout.simple_spinner_item, getItems(dialog.getActivity(), items, actionGroup));
		this.dialog = dialog;
		this.items = items;
		this.actionGroup = actionGroup;
	}

	private static List<ActionEnum> getItems(Context context, List<ActionEnum> items, ActionGroupEnum actionGroup) {
		items.clear();
		// With a null group every constant is listed in declaration order, without the
		// hidden-action filter.
		items.addAll(actionGroup != null ? actionGroup.getActions(context) : Arrays.asList(ActionEnum.values()));
		return items;
	}

	public void setActionGroup(ActionGroupEnum actionGroup) {
		// getItems returns the same list it was given, so the adapter keeps its backing list.
		items = getItems(dialog.getActivity(), items, actionGroup);
		this.actionGroup = actionGroup;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = dialog.getActivity().getLayoutInflater().inflate(R.layout.add_launch_row, parent, false);
		}

		ActionEnum action = getItem(position);
		IconResizer resizer = new IconResizer(dialog.getActivity());

		TextView textView = (TextView) convertView.findViewById(R.id.label);
		textView.setText(action.getTitle());

		// Enabled rows clear the drawable as well, because a recycled row may still carry the
		// alert icon.
		if (!isEnabled(position)) {
			textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, android.R.drawable.ic_dialog_alert, 0);
		} else {
			textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}

		ImageView imageView = (ImageView) convertView.findViewById(R.id.icon);
		imageView.setImageDrawable(resizer.createIconThumbnail(dialog.getActivity().getResources().getDrawable(action.getListIcon())));

		return convertView;
	}

	@Override
	public boolean isEnabled(int position) {
		// For example SETTINGS_PANEL needs API 17, so on an API 16 device this returns false and
		// the row cannot be clicked.
		return getItem(position).getMinSdk() <= Build.VERSION.SDK_INT;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {

		ActionEnum action = getItem(position);

		// The result carries only the launch type and the chosen action.
		Launch result = new Launch(LaunchTypeEnum.ACTION);
		result.setAction(action);

		dialog.onAddLaunchResult(result);
		dialog.dismiss();

	}

	@Override
	public void onBack(DialogFragment dialog, AdapterManager adapterManager) {
		// From a group's actions Back shows the group list; from the ungrouped list it goes to the
		// top level.
		adapterManager.setLaunchType(actionGroup != null ? LaunchTypeEnum.ACTION : null);
	}

	@Override
	public CharSequence getTitle(Context context) {
		// With a group the title is its name plus the row count, so MEDIA with nothing hidden ends
		// in " (7)"; without one it is the dialog's default title.
		return actionGroup != null ? context.getText(actionGroup.getTitle()) + " (" + items.size() + ")" : context.getText(R.string.add_launch_dialog);
	}

}

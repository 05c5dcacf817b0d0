/*
 * Lists activities that answer ACTION_CREATE_SHORTCUT, sorted by label. A click remembers the
 * chosen activity and starts it for a result under id 111000. The dialog's onActivityResult routes
 * that reply back here. On RESULT_OK the returned extras and the remembered ResolveInfo become a
 * SHORTCUT Launch, which is reported through the dialog before it closes. Back returns the manager
 * to the top-level list.
 */
package com.ralvaria.gc.launch;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvaria.gc.util.ActivityResultReceiver;
import com.ralvaria.gc.util.IconResizer;
import com.ralvaria.launchpad.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AddShortcutArrayAdapter extends ArrayAdapter<ResolveInfo>
		implements ClickableAdapter, ActivityResultReceiver {
	private AddLaunchDialogFragment dialog;
	/**
	 * Set on click and read when the result arrives. The reply does not say which shortcut
	 * activity produced it, so this field links the two.
	 */
	private ResolveInfo selectedShortcut;

	public AddShortcutArrayAdapter(AddLaunchDialogFragment dialog) {
		super(dialog.getActivity(), android.R.layout.simple_spinner_item,
				getShortcutList(dialog.getActivity()));
		this.dialog = dialog;
	}

	private static List<ResolveInfo> getShortcutList(final Context context) {
		Intent intent = new Intent(Intent.ACTION_CREATE_SHORTCUT, null);

		List<ResolveInfo> shortcutList = context.getPackageManager()
				.queryIntentActivities(intent, 0);

		// The sort ignores case and reloads labels on every comparison, the same as the
		// application list.
		Collections.sort(shortcutList, new Comparator<ResolveInfo>() {
			@Override
			public int compare(ResolveInfo arg0, ResolveInfo arg1) {
				return getLabel(arg0, context).toString().compareToIgnoreCase(
						getLabel(arg1, context).toString());
			}
		});

		return shortcutList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		if (view == null) {
			view = dialog.getActivity().getLayoutInflater()
					.inflate(R.layout.add_launch_row, parent, false);
		}

		ResolveInfo shortcut = getItem(position);

		TextView textViewLabel = (TextView) view.findViewById(R.id.label);
		textViewLabel.setText(getLabel(shortcut, dialog.getActivity()));

		IconResizer iconResizer = new IconResizer(dialog.getActivity());

		ImageView imageView = (ImageView) view.findViewById(R.id.icon);

		// A null item gets a stock alert frame, paired with the "<empty>" label from getLabel.
		if (shortcut != null) {
			Drawable resizedDrawable = iconResizer
					.createIconThumbnail(shortcut.loadIcon(dialog
							.getActivity().getPackageManager()));

			imageView.setImageDrawable(resizedDrawable);
		} else {
			imageView.setImageResource(android.R.drawable.alert_dark_frame);
		}

		return view;
	}

	/**
	 * Returns "<empty>" for null. When loadLabel yields null it falls back to the activity class
	 * name, so the comparator never calls toString on null.
	 */
	private static CharSequence getLabel(ResolveInfo resolveInfo,
			Context context) {
		if (resolveInfo == null) {
			return "<empty>";
		}

		CharSequence label = resolveInfo
				.loadLabel(context.getPackageManager());

		if (label == null) {
			label = resolveInfo.activityInfo.name;
		}

		return label;
	}

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view,
			final int position, final long id) {
		ResolveInfo shortcut = getItem(position);
		// The selection must be stored before the activity starts, because onActivityResult reads
		// it later.
		selectedShortcut = shortcut;
		Intent shortcutIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
		// The intent names the chosen activity's package and class, so it goes to that activity
		// only.
		shortcutIntent.setClassName(shortcut.activityInfo.packageName,
				shortcut.activityInfo.name);
		dialog.startActivityForResult(shortcutIntent, getActivityResultId());
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result other than RESULT_OK does nothing here, and the dialog stays open.
		if (resultCode == Activity.RESULT_OK) {
			// On RESULT_OK the extras are read without a null check, so the shortcut activity is
			// expected to return a bundle.
			Intent shortcutIntent = (Intent) data.getExtras().getParcelable(
					Intent.EXTRA_SHORTCUT_INTENT);
			Intent.ShortcutIconResource iconResource = (Intent.ShortcutIconResource) data
					.getExtras().getParcelable(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
			Bitmap shortcutIcon = null;

			// The bitmap is read only when no icon resource came back, so at most one of the two
			// is non-null when passed to setShortcut.
			if (iconResource == null) {
				shortcutIcon = (Bitmap) data.getExtras().getParcelable(
						Intent.EXTRA_SHORTCUT_ICON);
			}

			// The name, intent, icon resource and bitmap all come from the same extras bundle.
			// Each may be absent and is passed on as null.
			String shortcutName = data.getExtras().getString(
					Intent.EXTRA_SHORTCUT_NAME);

			Launch launch = new Launch(LaunchTypeEnum.SHORTCUT);
			// The remembered ResolveInfo tells setShortcut which activity created the shortcut.
			launch.setShortcut(dialog.getActivity(), selectedShortcut,
					shortcutName, shortcutIntent, iconResource, shortcutIcon);
			dialog.onAddLaunchResult(launch);
			dialog.dismiss();
		}
	}

	public void onBack(DialogFragment dialogFragment, AdapterManager manager) {
		manager.setLaunchType(null);
	}

	public CharSequence getTitle(Context context) {
		return context.getText(R.string.title_add_shortcut);
	}

	@Override
	public int getActivityResultId() {
		// The dialog compares incoming request codes with this value. It must stay different from
		// AddLaunchDialogFragment.ICON_RESULT_ID (111001).
		return 111000;
	}
}

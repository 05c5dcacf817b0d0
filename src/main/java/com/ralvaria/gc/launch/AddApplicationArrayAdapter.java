/*
 * Lists installed launcher activities, optionally with home-screen activities, sorted by label,
 * for picking an application launch. Rows are built from a recycled layout with a resized icon. A
 * click turns the chosen ResolveInfo into an APPLICATION Launch, reports it through the dialog and
 * closes the dialog. Back returns the manager to the top-level list.
 */
package com.ralvaria.gc.launch;

import android.app.DialogFragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvaria.gc.util.IconResizer;
import com.ralvaria.launchpad.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AddApplicationArrayAdapter extends ArrayAdapter<ResolveInfo>
		implements ClickableAdapter {
	private AddLaunchDialogFragment dialog;
	private boolean includeHomeApp;

	public AddApplicationArrayAdapter(AddLaunchDialogFragment dialog,
			boolean includeHomeApp) {
		super(dialog.getActivity(), android.R.layout.simple_spinner_item,
				getApplicationList(dialog.getActivity(), includeHomeApp));
		this.dialog = dialog;
		this.includeHomeApp = includeHomeApp;
	}

	/**
	 * The list is built once, in the constructor's super call, so apps installed after the dialog
	 * opens do not appear.
	 */
	private static List<ResolveInfo> getApplicationList(
			final Context context, boolean includeHomeApp) {
		Intent intent = new Intent(Intent.ACTION_MAIN, null);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);

		List<ResolveInfo> applications = context.getPackageManager()
				.queryIntentActivities(intent, 0);

		// Home activities are appended to the launcher results. The two query results are joined
		// without any check, so an activity matched by both intents is listed once for each query.
		if (includeHomeApp) {
			intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			applications.addAll(context.getPackageManager()
					.queryIntentActivities(intent, 0));
		}

		return sort(applications, context);
	}

	private static List<ResolveInfo> sort(List<ResolveInfo> applications,
			final Context context) {
		Collections.sort(applications, new Comparator<ResolveInfo>() {
			@Override
			public int compare(ResolveInfo arg0, ResolveInfo arg1) {
				// Labels are loaded from the PackageManager on every comparison, and the ordering
				// ignores case, so "alpha" sorts before "Beta".
				return getLabel(arg0, context).toString().compareToIgnoreCase(
						getLabel(arg1, context).toString());
			}
		});

		return applications;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;

		if (view == null) {
			view = dialog.getActivity().getLayoutInflater()
					.inflate(R.layout.add_launch_row, parent, false);
		}

		ResolveInfo application = getItem(position);

		TextView textViewLabel = (TextView) view.findViewById(R.id.label);
		textViewLabel.setText(getLabel(application, dialog.getActivity()));

		IconResizer iconResizer = new IconResizer(dialog.getActivity());

		ImageView imageView = (ImageView) view.findViewById(R.id.icon);

		// A null item gets a stock alert frame instead of an icon, matching the "<empty>" label
		// that getLabel gives it.
		if (application != null) {
			Drawable resizedDrawable = iconResizer
					.createIconThumbnail(application.loadIcon(dialog
							.getActivity().getPackageManager()));

			imageView.setImageDrawable(resizedDrawable);
		} else {
			imageView.setImageResource(android.R.drawable.alert_dark_frame);
		}

		return view;
	}

	/**
	 * Returns "<empty>" for a null entry. When loadLabel yields null it falls back to the
	 * activity's class name, so callers always get a non-null label to call toString on.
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
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		ResolveInfo application = getItem(position);
		// The Launch is filled from the ResolveInfo before it is reported. The dialog is dismissed
		// only after the result is passed on, so the listener receives it while the dialog still
		// exists.
		Launch launch = new Launch(LaunchTypeEnum.APPLICATION);
		launch.setApplication(dialog.getActivity(), application);
		dialog.onAddLaunchResult(launch);
		dialog.dismiss();
	}

	public void onBack(DialogFragment dialogFragment, AdapterManager manager) {
		manager.setLaunchType(null);
	}

	public CharSequence getTitle(Context context) {
		return context.getText(R.string.title_add_application);
	}
}

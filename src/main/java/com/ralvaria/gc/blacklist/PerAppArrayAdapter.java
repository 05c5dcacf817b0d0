/*
 * Shows ResolveInfo rows with a label, an icon and a marker for the app's stored mode.
 * getApplicationList gathers launcher and home activities and sorts them by label, ignoring case.
 * Rows whose resolvePackageName is "local" are entries built inside the app whose labelRes and
 * icon are resource ids. All other rows load their label and icon through the package manager.
 */
package com.ralvaria.gc.blacklist;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvaria.gclib.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PerAppArrayAdapter extends ArrayAdapter<ResolveInfo> {
	/**
	 * Used to inflate rows, reach the package manager and read stored settings.
	 */
	private Context context;

	public PerAppArrayAdapter(Context context, List<ResolveInfo> items) {
		// The layout passed to the superclass is not used for rows, because getView inflates
		// perapp_row itself.
		super(context, android.R.layout.simple_spinner_item, items);
		this.context = context;
	}

	/**
	 * 
	 * @param context
	 * @return list of launcher and home activities sorted by label
	 */
	public static List<ResolveInfo> getApplicationList(Context context) {
		Intent intentMain = new Intent(Intent.ACTION_MAIN, null);
		intentMain.addCategory(Intent.CATEGORY_LAUNCHER);

		final List<ResolveInfo> pkgAppsList = context.getPackageManager().queryIntentActivities(intentMain, 0);

		intentMain = new Intent(Intent.ACTION_MAIN);
		intentMain.addCategory(Intent.CATEGORY_HOME);
		final List<ResolveInfo> homeAppsList = context.getPackageManager().queryIntentActivities(intentMain, 0);
		// Home activities are appended without removing duplicates, so a package with both kinds
		// of activity appears twice.
		pkgAppsList.addAll(homeAppsList);

		return sort(pkgAppsList, context);
	}

	/**
	 * Sorts the given list in place and returns it; labels are loaded from the package manager on
	 * every comparison.
	 */
	private static List<ResolveInfo> sort(List<ResolveInfo> pkgAppsList, final Context context) {
		Collections.sort(pkgAppsList, new Comparator<ResolveInfo>() {
			@Override
			public int compare(ResolveInfo lhs, ResolveInfo rhs) {
				CharSequence l1 = getLabel(lhs, context);
				CharSequence l2 = getLabel(rhs, context);
				// Case-insensitive, so "alpha" sorts before "Beta".
				return l1.toString().compareToIgnoreCase(l2.toString());
			}
		});

		return pkgAppsList;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflate the view
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.perapp_row, parent, false);
		}

		ResolveInfo appItem = getItem(position);

		TextView title = (TextView) convertView.findViewById(R.id.label);
		ImageView icon = (ImageView) convertView.findViewById(R.id.icon);

		if (appItem.resolvePackageName != null && appItem.resolvePackageName.equals("local")) {
			title.setText(appItem.labelRes);
			icon.setImageResource(appItem.icon);
		} else {
			title.setText(getLabel(appItem, context));
			icon.setImageDrawable(appItem.loadIcon(context.getPackageManager()));
		}

		ImageView icon2 = (ImageView) convertView.findViewById(R.id.icon2);
		// The marker is keyed by package name, so activities of one package share a setting.
		String app = appItem.activityInfo.packageName;

		// Only ACTIVE and INACTIVE show a marker. DEFAULT, a stored name that is no mode or no
		// entry hides it, and INVISIBLE keeps the row layout from shifting.
		if (PerAppSettingsManager.getInstance(context).hasAppSetting(app)) {					
			icon2.setVisibility(View.VISIBLE);
			BlacklistModeEnum perAppSetting = PerAppSettingsManager.getInstance(context).getAppSettings(app);
			// A stored name that maps to no mode comes back as null; mapping it to DEFAULT avoids
			// the NullPointerException a switch on a null enum throws.
			switch (perAppSetting != null ? perAppSetting : BlacklistModeEnum.DEFAULT) {
				case INACTIVE:
					icon2.setImageResource(R.drawable.ic_suspend_gesture_grey600_48dp);
					break;
				case ACTIVE:
					icon2.setImageResource(R.drawable.ic_gesture_grey600_48dp);
					break;
				default:
					icon2.setVisibility(View.INVISIBLE);
			}
		} else {
			icon2.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}

	/**
	 * Returns "<empty>" for a null item and falls back to the activity class name when no label
	 * loads.
	 */
	private static CharSequence getLabel(ResolveInfo appItem, Context context) {
		if (appItem == null) {
			return "<empty>";
		}

		CharSequence label = appItem.loadLabel(context.getPackageManager());

		if (label == null) {
			label = appItem.activityInfo.name;
		}

		return label;
	}
}

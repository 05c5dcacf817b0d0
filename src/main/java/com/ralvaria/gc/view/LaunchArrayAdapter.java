/*
 * Adapter that shows each Launch as a row with its title and an icon thumbnail, reusing recycled
 * row views. The drop-down list uses the same row. A failure while setting a title or an icon is
 * logged and does not stop the row from being returned.
 */
package com.ralvaria.gc.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.util.IconResizer;
import com.ralvaria.gclib.R;
import com.ralvaria.slf.SLF;

import java.util.List;

public class LaunchArrayAdapter extends ArrayAdapter<Launch> {
	private Activity activity;
	private int rowLayoutId;
	private IconResizer resizer;

	public LaunchArrayAdapter(Activity activity, int rowLayoutId,
			List<Launch> launchItems) {
		super(activity, rowLayoutId, launchItems);
		this.activity = activity;
		this.rowLayoutId = rowLayoutId;
		this.resizer = new IconResizer(activity);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;
		// A new row is inflated only when no recycled view is given, and attachToRoot is false
		// because the list attaches it.
		if (rowView == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			rowView = inflater.inflate(rowLayoutId, parent, false);
		}
		Launch item = getItem(position);
		TextView textView = (TextView) rowView.findViewById(R.id.label);
		ImageView icon = (ImageView) rowView.findViewById(R.id.actionIcon);
		// Title and icon are set in separate try blocks, so a failing title still lets the icon be
		// set.
		try {
			textView.setText(item.getTitle(activity));
		} catch (Exception e) {
			SLF.e("LaunchPad setText", e);
		}
		try {
			icon.setImageDrawable(resizer.createIconThumbnail(item
					.getIconDrawable(activity)));
		} catch (Exception e) {
			SLF.e("LaunchPad setIcon", e);
		}
		return rowView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView, parent);
	}
}

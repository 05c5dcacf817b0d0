/*
 * Adapts a list of ResolveInfo entries for a list or spinner, sorting them by display label before
 * handing them to ArrayAdapter. Each row, in both the closed view and the drop-down, shows the
 * label and an icon thumbnail made by IconResizer, with fallbacks for null entries and missing
 * labels.
 */
package com.ralvaria.gc.view;

import android.app.Activity;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvaria.gc.util.IconResizer;
import com.ralvaria.gclib.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ApplicationArrayAdapter extends ArrayAdapter<ResolveInfo> {
    private Activity activity;

    public ApplicationArrayAdapter(Activity activity, int textViewResourceId, List<ResolveInfo> list) {
        // sort is static and takes the activity as a parameter because it runs inside the super
        // call, before this.activity is assigned; it reorders the caller's list in place and
        // passes that same list on.
        super(activity, textViewResourceId, sort(list, activity));
        this.activity = activity;
    }

    private static List<ResolveInfo> sort(List<ResolveInfo> list, final Activity activity) {
        // String.compareTo is case-sensitive, so "Zoom" sorts before "alarm" because uppercase
        // letters have lower char values.
        Collections.sort(list, new Comparator<ResolveInfo>() {
            public int compare(ResolveInfo object1, ResolveInfo object2) {
                return ApplicationArrayAdapter.getLabel(object1, activity).toString().compareTo(ApplicationArrayAdapter.getLabel(object2, activity).toString());
            }
        });
        return list;
    }

    private static CharSequence getLabel(ResolveInfo resolveInfo, Activity activity) {
        // A null entry gets a fixed placeholder and a null label falls back to the activity class
        // name, so both sorting and row text receive a label.
        if (resolveInfo == null) {
            return "<empty>";
        }
        CharSequence label = resolveInfo.loadLabel(activity.getPackageManager());
        return label == null ? resolveInfo.activityInfo.name : label;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is given; otherwise inflates the row layout without
        // attaching it, since the parent attaches the returned view.
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.application_list, parent, false);
        }
        ResolveInfo info = getItem(position);
        TextView textView = (TextView) convertView.findViewById(R.id.text_app_name);
        textView.setText(getLabel(info, activity));
        IconResizer resizer = new IconResizer(activity);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.image_app_icon);

        // A null entry has no icon to load, so a stock framework drawable is shown instead.
        if (info != null) {
            imageView.setImageDrawable(resizer.createIconThumbnail(info.loadIcon(activity.getPackageManager())));
        } else {
            imageView.setImageResource(android.R.drawable.alert_dark_frame);
        }
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // The drop-down list uses the same row layout as the closed view.
        return getView(position, convertView, parent);
    }
}

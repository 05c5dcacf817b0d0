/*
 * Lists activities, sorted by label, as rows showing each app's label and icon plus the Launch the
 * given CustomGesture runs for it. Rows whose resolvePackageName is "local" are synthetic and
 * carry resource ids. The "_default" package maps to the gesture's main launch; every other
 * package maps to its per-app action map.
 */
package com.ralvaria.gc.gesture.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvaria.gc.gesture.CustomGesture;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gclib.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PerAppGestureActionArrayAdapter extends ArrayAdapter<ResolveInfo> {

    private Context context;
    private CustomGesture gesture;

    /**
     * The gesture is read on every getView, so its later edits appear after notifyDataSetChanged.
     */
    public PerAppGestureActionArrayAdapter(Context context,
                                           List<ResolveInfo> values, CustomGesture gesture) {
        super(context, android.R.layout.simple_spinner_item, values);

        this.context = context;
        this.gesture = gesture;
    }

    /**
     * Combines a launcher-activity query with a home-activity query and returns the merged list
     * sorted by label.
     */
    public static List<ResolveInfo> getApplicationList(final Context context) {
        Intent i = new Intent(Intent.ACTION_MAIN, null);
        i.addCategory(Intent.CATEGORY_LAUNCHER);

        // get intents available to the user
        List<ResolveInfo> availableActivities = context.getPackageManager()
                .queryIntentActivities(i, 0);

        // include home screen apps
        i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        availableActivities.addAll(context.getPackageManager()
                .queryIntentActivities(i, 0));

        return sort(availableActivities, context);
    }

    private static List<ResolveInfo> sort(List<ResolveInfo> list,
                                          final Context context) {
        // Sorts in place, ignoring case, so "Mail" precedes "maps"; labels are reloaded on each
        // comparison.
        Collections.sort(list, new Comparator<ResolveInfo>() {
            @Override
            public int compare(ResolveInfo ra, ResolveInfo rb) {
                String na = getLabel(ra, context).toString();
                String nb = getLabel(rb, context).toString();
                return na.compareToIgnoreCase(nb);
            }
        });

        return list;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.perapp_row, parent, false);
        }

        ResolveInfo ri = this.getItem(position);

        TextView label = (TextView) convertView.findViewById(R.id.label);
        ImageView iv = (ImageView) convertView.findViewById(R.id.icon);

        // Synthetic rows have no real package to load from, so label and icon come from labelRes
        // and icon.
        if (ri.resolvePackageName != null
                && ri.resolvePackageName.equals("local")) {
            label.setText(ri.labelRes);
            iv.setImageResource(ri.icon);
        } else {
            label.setText(getLabel(ri, context));
            iv.setImageDrawable(ri.loadIcon(context.getPackageManager()));
        }

        // action icon
        iv = (ImageView) convertView.findViewById(R.id.icon2);

        String packageName = ri.activityInfo.packageName;

        Launch launch;
        // "_default" means the gesture's own launch; any other name, "_lockscreen" included, is
        // looked up in the per-app map and may be null.
        if (packageName.equals("_default")) {
            launch = this.gesture.getLaunch();
        } else {
            launch = this.gesture.getPerAppActionMap().get(packageName);
        }

        // INVISIBLE rather than GONE keeps the icon's space so rows stay aligned; an EMPTY launch
        // shows the remove icon.
        if (launch != null) {
            iv.setVisibility(View.VISIBLE);

            if (launch.getType() == LaunchTypeEnum.EMPTY) {
                iv.setImageResource(R.drawable.ic_remove_action);
            } else {
                Drawable icon = launch.getIconDrawable(context);

                iv.setImageDrawable(icon);
            }
        } else {
            iv.setVisibility(View.INVISIBLE);
        }

        return convertView;
    }

    /**
     * A null entry yields "<empty>"; a null loaded label falls back to the activity's class name.
     */
    private static CharSequence getLabel(ResolveInfo ri, Context context) {
        if (ri == null) {
            return "<empty>";
        }

        CharSequence label = ri.loadLabel(context.getPackageManager());
        return (label != null) ? label : ri.activityInfo.name;
    }
}

/*
 * Fills list rows, and drop-down rows, from gestures. Group entries become bold divider rows with
 * their other views hidden. Other entries show the launch title and icon, a GestureImageView
 * preview of the gesture and its description. The checkbox is made visible, but its state and
 * clicks are not set here. A static helper sorts CustomGestures by their action names.
 */
package com.ralvaria.gc.view;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvaria.gc.gesture.CustomGesture;
import com.ralvaria.gc.gesture.Gesture;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.util.IconResizer;
import com.ralvaria.gclib.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The Class GestureArrayAdapter.
 */

public class GestureArrayAdapter extends ArrayAdapter<Gesture> {
    /**
     * The activity.
     */
    private Activity activity;
    /**
     * The resizer.
     */
    private IconResizer resizer;

    /**
     * Instantiates a new gesture array adapter.
     *
     * @param activity the activity
     * @param id       the id
     * @param values   the values
     */
    public GestureArrayAdapter(final Activity activity, final int id, final List<Gesture> values) {
        // The base adapter gets id as its row layout, but getView is overridden and inflates
        // gesture_list_item itself.
        super(activity, id, values);
        this.activity = activity;
        this.resizer = new IconResizer(activity);
    }


    /**
     * Sort by action name.
     *
     * @param customGestures the custom gestures
     * @param context        the activity used to resolve action names
     * @return the list
     */
    private static List<CustomGesture> sort(final List<CustomGesture> customGestures, final Activity context) {
        // Sorts the given list in place and returns that same list. Each comparison resolves both
        // action names through the activity.
        Collections.sort(customGestures, new Comparator<CustomGesture>() {
            @Override
            public int compare(final CustomGesture gesture1, final CustomGesture gesture2) {
                return (gesture1.getActionName(context)).compareTo(gesture2.getActionName(context));
            }
        });

        return customGestures;
    }


    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View rowView = convertView;

        if (rowView == null) {
            final LayoutInflater inflater = activity.getLayoutInflater();
            rowView = inflater.inflate(R.layout.gesture_list_item, parent, false);
            // Only freshly inflated rows get the 80-pixel minimum height; a recycled row already
            // has it.
            rowView.setMinimumHeight(80);
        }

        final Gesture data = getItem(position);

        final TextView textLaunch = (TextView) rowView.findViewById(R.id.textViewLaunch);
        final GestureImageView imageIcon = (GestureImageView) rowView.findViewById(R.id.image_gesture_icon);
        final TextView textGestureName = (TextView) rowView.findViewById(R.id.textViewGestureName);
        final TextView textGestureDetails = (TextView) rowView.findViewById(R.id.textViewGestureDetails);
        final ImageView imageLaunch = (ImageView) rowView.findViewById(R.id.icon);
        final CheckBox checkBox = (CheckBox) rowView.findViewById(R.id.checkBoxGesture);

        if (data.getType() == Gesture.GestureType.GROUP) {
            checkBox.setVisibility(View.GONE);
            textLaunch.setVisibility(View.GONE);
            imageIcon.setVisibility(View.GONE);
            textGestureDetails.setVisibility(View.GONE);

            // INVISIBLE, unlike the GONE views above, keeps the launch icon's space in the layout.
            imageLaunch.setVisibility(View.INVISIBLE);

            rowView.setBackgroundColor(activity.getResources().getColor(R.color.divider_panel));
            textGestureName.setTextColor(activity.getResources().getColor(android.R.color.primary_text_dark));
            textGestureName.setTypeface(null, Typeface.BOLD);
        } else {
            checkBox.setVisibility(View.VISIBLE);
            rowView.setBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
            textGestureName.setTypeface(null, Typeface.NORMAL);
            // The theme's primary text color, as the layout's text appearance gives it.
            final TypedArray colors = activity.obtainStyledAttributes(new int[] {android.R.attr.textColorPrimary});
            textGestureName.setTextColor(colors.getColorStateList(0));
            // The TypedArray is returned to the system once the color is read, and it must not be
            // used after this.
            colors.recycle();

            imageLaunch.setVisibility(View.VISIBLE);
            textGestureDetails.setVisibility(View.VISIBLE);
            textLaunch.setVisibility(View.VISIBLE);

            // A gesture with no launch gets a Launch built from null, so the title and icon calls
            // still have an object to use.
            final Launch launch = (data.getLaunch() != null ? data.getLaunch() : new Launch(null));

            try {
                textLaunch.setText(launch.getTitle(activity));
                textLaunch.setCompoundDrawablesWithIntrinsicBounds(null, resizer.createIconThumbnail(launch.getIconDrawable(activity)), null, null);

            } catch (final Exception e) {
                // Failures to load the launch title or icon are ignored
            }

            imageIcon.setVisibility(View.VISIBLE);
            // Resource 0 clears whatever image a recycled row showed before the new gesture is
            // applied.
            imageIcon.setImageResource(0);

            imageIcon.setGestureEnabled(data.isEnabled());

            // Only graphical and path gestures set a shape. Other non-group types keep the view
            // cleared.
            if (data.getType() == Gesture.GestureType.GRAPHICAL) {
                imageIcon.setGesture(((CustomGesture) data).getGraphicalGestureTemplate());
            } else if (data.getType() == Gesture.GestureType.PATH) {
                imageIcon.setGesture(((CustomGesture) data).getGesturePath(), ((CustomGesture) data).getPointCount());
            }

            textGestureDetails.setText(data.getDescription());
        }

        // The name is set for both branches, after the styling above.
        textGestureName.setText(data.getActionName(activity));

        return rowView;
    }


    @Override
    public View getDropDownView(final int position, final View convertView, final ViewGroup parent) {
        // Drop-down rows reuse the full list row, so a spinner shows the same layout, including
        // the preview and launch icon.
        return getView(position, convertView, parent);
    }

}

/*
 * Binds gestures to list rows for a list that supports swipe-to-dismiss with undo and drag
 * reordering. getView fills one row per gesture. Group entries become bold divider rows with their
 * other controls hidden. Other entries show an enable checkbox, the launch title and icon, a drawn
 * preview of the gesture and its description. Clicking the checkbox saves the gesture through
 * GestureRepository and redraws the list, and swapItems sends reorder requests to the same
 * repository. getUndoView and getUndoClickView supply the row shown after a swipe and its undo
 * button.
 */
package com.ralvaria.gc.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvaria.gc.gesture.CustomGesture;
import com.ralvaria.gc.gesture.Gesture;
import com.ralvaria.gc.gesture.GestureDrawable;
import com.ralvaria.gc.gesture.GestureRepository;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.util.IconResizer;
import com.ralvaria.gclib.R;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.UndoAdapter;
import com.nhaarman.listviewanimations.util.Swappable;

import java.util.List;

/**
 * The Class GestureAdapter.
 * UndoAdapter and Swappable are used for the swipe to dismiss and move actions.
 */

public class GestureAdapter extends ArrayAdapter<Gesture> implements Swappable, UndoAdapter {

    /**
     * The context.
     */
    private Context context;
    /**
     * The resizer.
     */
    private IconResizer resizer;

    /**
     * Instantiates a new gesture adapter.
     *
     * @param context the context
     * @param values  the values
     */
    public GestureAdapter(Context context, @Nullable final List<Gesture> values) {
        super(context, R.layout.gesture_row, R.id.label, values);
        this.context = context;
        // The resizer turns each launch icon into the thumbnail drawn above the launch text.
        this.resizer = new IconResizer(context);
    }

    @Override
    public long getItemId(final int position) {
        // Item ids are the gesture's hashCode. hasStableIds therefore holds only while a shown
        // gesture's hash stays the same, and two gestures with equal hashes share an id.
        return getItem(position).hashCode();
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, final View convertView, final ViewGroup parent) {
        View rowView = convertView;

        // A recycled row keeps whatever state the last gesture left on it. Both branches below
        // therefore reset visibility, background, text color and typeface.
        if (rowView == null) {
            final LayoutInflater inflater = LayoutInflater.from(context);
            rowView = inflater.inflate(R.layout.gesture_row, parent, false);
            // Only freshly inflated rows get the 80-pixel minimum height; a recycled row already
            // carries it.
            rowView.setMinimumHeight(80);
        }

        final Gesture data = getItem(position);

        final TextView textLaunch = (TextView) rowView.findViewById(R.id.textViewLaunch);
        final ImageView imageIcon = (ImageView) rowView.findViewById(R.id.icon);
        final TextView textGestureName = (TextView) rowView.findViewById(R.id.textViewGestureName);
        final TextView textGestureDetails = (TextView) rowView.findViewById(R.id.textViewGestureDetails);
        final CheckBox checkBox = (CheckBox) rowView.findViewById(R.id.checkBoxGesture);

        if (data.getType() == Gesture.GestureType.GROUP) {
            checkBox.setVisibility(View.GONE);
            textLaunch.setVisibility(View.GONE);
            imageIcon.setVisibility(View.GONE);
            textGestureDetails.setVisibility(View.GONE);

            rowView.setBackgroundColor(context.getResources().getColor(R.color.divider_panel));
            textGestureName.setTextColor(context.getResources().getColor(android.R.color.primary_text_dark));
            textGestureName.setTypeface(null, Typeface.BOLD);
        } else {
            checkBox.setVisibility(View.VISIBLE);
            // A click listener, unlike a change listener, does not fire when setChecked refreshes
            // a recycled row. A click enables or disables the gesture and saves the list.
            checkBox.setChecked(data.isEnabled());
            checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    data.setEnabled(checkBox.isChecked());
                    GestureRepository.getInstance(context).saveCustomGesture(context, data);
                    notifyDataSetChanged();
                }
            });
            // The transparent background replaces the divider color a recycled group row may still
            // have.
            rowView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            // The medium text appearance restores the text color that the group branch overrode
            // with the dark primary color.
            textGestureName.setTextAppearance(context, android.R.style.TextAppearance_Medium);
            textGestureName.setTypeface(null, Typeface.NORMAL);

            textGestureDetails.setVisibility(View.VISIBLE);
            textLaunch.setVisibility(View.VISIBLE);

            // A gesture with no launch gets a Launch built from null, so the title and icon calls
            // below still have an object to use.
            final Launch launch = (data.getLaunch() != null ? data.getLaunch() : new Launch(null));

            try {

                textLaunch.setText(launch.getTitle(context, false));
                textLaunch.setCompoundDrawablesWithIntrinsicBounds(null, resizer.createIconThumbnail(launch.getIconDrawable(context)), null, null);

            } catch (final Exception e) {
                // Failures to load the launch title or icon are ignored
            }

            imageIcon.setVisibility(View.VISIBLE);
            // The drawable already on a recycled row is reused, and a 144 by 144 one is made only
            // for a new row. The cast requires any drawable already in this view to be a
            // GestureDrawable.
            GestureDrawable drawable = (GestureDrawable) imageIcon.getDrawable();

            if (drawable == null) {
                drawable = new GestureDrawable(context, 144, 144);
            }

            drawable.setSquare(true);
            drawable.setDrawBorder(true);
            drawable.setGestureEnabled(data.isEnabled());

            // Disabled gestures are struck through. The flag is also cleared explicitly, because a
            // recycled row may still carry it from a disabled gesture.
            if (data.isEnabled()) {
                textGestureName.setPaintFlags(textGestureName.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                textGestureName.setPaintFlags(textGestureName.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }


            // Only graphical and path gestures set a shape. For any other non-group type, a reused
            // drawable keeps the shape it had.
            if (data.getType() == Gesture.GestureType.GRAPHICAL) {
                drawable.setGesture(((CustomGesture) data).getGraphicalGestureTemplate());
            } else if (data.getType() == Gesture.GestureType.PATH) {
                drawable.setGesture(((CustomGesture) data).getGesturePath(), ((CustomGesture) data).getPointCount());
            }

            // Every non-group entry is cast to CustomGesture here to read its starting zones, so
            // this branch needs all such entries to be CustomGesture.
            drawable.setTriggers(((CustomGesture) data).getStartingZones());
            imageIcon.setImageDrawable(drawable);

            textGestureDetails.setText(data.getDescription());
        }

        // The name is set for both branches, after the styling above.
        textGestureName.setText(data.getActionName(context));

        return rowView;
    }

    @Override
    public void swapItems(final int positionOne, final int positionTwo) {
        // The repository swaps the two positions, and the list is then redrawn from the adapter.
        GestureRepository.getInstance(context).swapItems(positionOne, positionTwo);
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public View getUndoView(final int position, final View convertView, @NonNull final ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            // The undo row is inflated only when no recycled view is passed in.
            view = LayoutInflater.from(context).inflate(R.layout.undo_row, parent, false);
        }

        return view;
    }

    @NonNull
    @Override
    public View getUndoClickView(@NonNull final View view) {
        // Returns the button inside the undo row that the swipe-dismiss library uses as the undo
        // control.
        return view.findViewById(R.id.undo_row_undobutton);
    }

    @Override
    public boolean hasStableIds() {
        // Declares that the values from getItemId identify the same gesture across data changes.
        return true;
    }


}

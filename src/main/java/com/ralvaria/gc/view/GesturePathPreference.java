/*
 * A preference row that shows one gesture as an icon and title, and lets the user pick a gesture
 * kind from a dialog. setGesture stores the gesture and derives the selection from it.
 * onCreateView then builds the icon, edit button and click handler from that state. A choice in
 * the dialog updates the gesture, icon, title and edit frame together. The change listener
 * receives the chosen GestureSelectionEnum both when a row is picked and when the edit button is
 * pressed for record or path. notifyDataChanged redraws an existing icon from the graphical
 * template.
 */
package com.ralvaria.gc.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.ralvaria.gc.gesture.CustomGesture;
import com.ralvaria.gc.gesture.GestureDrawable;
import com.ralvaria.gc.gesture.GestureSelectionEnum;
import com.ralvaria.gc.util.IconResizer;
import com.ralvaria.gc.util.MessageContainer;
import com.ralvaria.gclib.R;

/**
 * Use this Preference to display or record a swipe {@link GestureSelectionEnum}.
 */
public class GesturePathPreference extends Preference {

	/**
	 * Current choice, which drives the title text and the edit frame's visibility; it stays null
	 * until setGesture runs.
	 */
	private GestureSelectionEnum selection;
	private ImageButton editButton;
	/**
	 * Created in onCreateView, so it is null before the view exists, which is what
	 * notifyDataChanged checks for.
	 */
	private GestureDrawable gestureIcon;
	/**
	 * Shared with the caller; picking a preset overwrites its path and picking record clears it.
	 */
	private CustomGesture gesture;
	/**
	 * The widget_frame holding the edit button; it is shown only for record and path selections.
	 */
	private View widget;

	public GesturePathPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GesturePathPreference(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	/**
	 * Title for the current selection: a prompt when nothing is chosen, a fixed label for record,
	 * and for path a fixed label while the path is empty or the gesture's display name otherwise.
	 * Every preset uses the gesture's display name.
	 */
	private String getGestureName() {
		if (selection == null) {
			return getContext().getString(R.string.pref_select_gesture);
		} else if (selection == GestureSelectionEnum.RECORD_GESTURE) {
			return getContext().getString(R.string.swipe_record);
		} else if (selection == GestureSelectionEnum.PATH_GESTURE) {
			return gesture.isGesturePathEmpty()
					? getContext().getString(R.string.swipe_path)
					: gesture.getDisplayName(getContext()).toString();
		} else {
			return gesture.getDisplayName(getContext()).toString();
		}
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		// This has to be set before super.onCreateView, which inflates the widget layout into
		// widget_frame of the row it builds.
		setWidgetLayoutResource(R.layout.gesture_path_preference);

		View view = super.onCreateView(parent);
		widget = view.findViewById(android.R.id.widget_frame);
		// Presets and a null selection hide the frame, because the edit button's handler reacts
		// only to path and record.
		widget.setVisibility(selection == GestureSelectionEnum.RECORD_GESTURE
				|| selection == GestureSelectionEnum.PATH_GESTURE
				? View.VISIBLE
				: View.GONE);

		// IconResizer.convertDp2Px gives a single size for 48, used for both width and height of
		// the square icon.
		int size = IconResizer.convertDp2Px(getContext(), 48);
		gestureIcon = new GestureDrawable(getContext(), size, size);
		gestureIcon.setDrawBorder(true);
		gestureIcon.setDrawPointer(true);
		gestureIcon.setSquare(true);
		setIcon(gestureIcon);

		editButton = (ImageButton) view.findViewById(R.id.editButton);

		if (gesture != null) {
			// A stored path is drawn as a path; without one, the graphical template is drawn
			// instead.
			if (gesture.getGesturePath() != null) {
				gestureIcon.setGesture(gesture.getGesturePath(), 1);
			} else {
				gestureIcon.setGesture(gesture.getGraphicalGestureTemplate());
			}
			setTitle(getGestureName());
		}

		// A click opens a dialog listing every GestureSelectionEnum value in declaration order.
		setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// Each row gets a 48-unit left drawable: a fixed icon for record and for path, and
				// for every preset a borderless GestureDrawable of the preset's own path.
				ListAdapter adapter = new ArrayAdapter<MessageContainer<GestureSelectionEnum>>(getContext(),
						android.R.layout.simple_list_item_1, MessageContainer.asArray(getContext(), GestureSelectionEnum.values())) {
					@Override
					public View getView(int position, View convertView,
										ViewGroup parent) {
						View view = super.getView(position, convertView,
								parent);
						MessageContainer<GestureSelectionEnum> item = getItem(position);
						GestureSelectionEnum value = item.getValue();
						TextView text = (TextView) view
								.findViewById(android.R.id.text1);
						text.setCompoundDrawablePadding(10);
						int dimen = IconResizer.convertDp2Px(getContext(), 48);
						if (value == GestureSelectionEnum.RECORD_GESTURE) {
							Drawable d = getContext().getResources()
									.getDrawable(R.drawable.ic_gesture_grey600_48dp);
							d.setBounds(0, 0, dimen, dimen);
							text.setCompoundDrawables(d, null, null, null);
						} else if (value == GestureSelectionEnum.PATH_GESTURE) {
							Drawable d = getContext().getResources()
									.getDrawable(R.drawable.ic_trending_up_grey600_48dp);
							d.setBounds(0, 0, dimen, dimen);
							text.setCompoundDrawables(d, null, null, null);
						} else {
							GestureDrawable d = new GestureDrawable(getContext());
							d.setGesture(value.getPath(), 1);
							d.setBounds(0, 0, dimen, dimen);
							d.setDrawBorder(false);
							d.setDrawPointer(true);
							d.setSquare(true);
							text.setCompoundDrawables(d, null, null, null);
						}
						return view;
					}
				};
				new AlertDialog.Builder(getContext())
						.setTitle("Select Gesture")
						.setAdapter(adapter,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// which is the row index. It maps back through values()
										// because the adapter lists values() in that same order.
										selection = GestureSelectionEnum.values()[which];
										if (selection == GestureSelectionEnum.RECORD_GESTURE) {
											// Record clears the stored path and blanks the icon,
											// so the title falls back to the record label.
											gesture.setGesturePath(null);
											gestureIcon.setGesture(null, 1);
											setTitle(getGestureName());
											widget.setVisibility(View.VISIBLE);
										} else if (selection == GestureSelectionEnum.PATH_GESTURE) {
											gestureIcon.setGesture(gesture.getGesturePath(), 1);
											setTitle(getGestureName());
											widget.setVisibility(View.VISIBLE);
										} else {
											// A preset copies its path into the gesture and hides
											// the edit frame.
											gesture.setGesturePath(selection.getPath());
											gestureIcon.setGesture(gesture.getGesturePath(), 1);
											setTitle(gesture.getDisplayName(getContext()));
											widget.setVisibility(View.GONE);
										}
										// The listener receives the enum, not a stored value, and
										// its boolean result is ignored. The choice therefore
										// stays applied even if the listener returns false.
										if (getOnPreferenceChangeListener() != null) {
											getOnPreferenceChangeListener()
													.onPreferenceChange(
															GesturePathPreference.this,
															selection);
										}
									}
								}).show();
				return true;
			}
		});

		// Keeping the button unfocusable leaves focus and clicks on the rest of the row to the
		// preference itself.
		editButton.setFocusable(false);
		editButton.setFocusableInTouchMode(false);
		editButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both branches report the current selection to the listener; presets and null do
				// nothing here.
				if (selection == GestureSelectionEnum.PATH_GESTURE) {
					if (getOnPreferenceChangeListener() != null) {
						getOnPreferenceChangeListener().onPreferenceChange(
								GesturePathPreference.this, selection);
					}
				} else if (selection == GestureSelectionEnum.RECORD_GESTURE) {
					if (getOnPreferenceChangeListener() != null) {
						getOnPreferenceChangeListener().onPreferenceChange(
								GesturePathPreference.this, selection);
					}
				}
			}
		});

		return view;
	}

	/**
	 * Graphical gestures map to record; any other gesture is looked up by its path through find.
	 * Views that already exist are not refreshed here; onCreateView reads these fields.
	 */
	public void setGesture(CustomGesture gesture) {
		this.gesture = gesture;
		selection = gesture.isGraphicalGesture() ? GestureSelectionEnum.RECORD_GESTURE : GestureSelectionEnum.find(gesture.getGesturePath());
	}

	/**
	 * Before onCreateView there is no gestureIcon yet; onCreateView then draws it from the gesture.
	 */
	public void notifyDataChanged() {
		if (gestureIcon != null) {
			// The graphical template is drawn whatever the selection is.
			gestureIcon.setGesture(gesture.getGraphicalGestureTemplate());
		}
	}

	public GestureSelectionEnum getSelection() {
		return selection;
	}
}

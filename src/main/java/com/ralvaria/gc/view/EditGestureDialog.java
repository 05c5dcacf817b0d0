/*
 * Provides the pop-up used to create or edit one custom gesture. onCreate wires the spinners, help
 * pop-ups and buttons. prepare(index) fills the form from the stored gesture at that index, or
 * with defaults when index is negative, and is meant to run before each showing. On save, the
 * typed path and options are validated in a throwaway CustomGesture, then copied into the edited
 * gesture or a new one, which GestureRepository stores. In S Pen mode the touch-point and keyboard
 * options are hidden and the S Pen button checkbox is shown; otherwise the reverse.
 */
package com.ralvaria.gc.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ralvaria.gc.DialogEnum;
import com.ralvaria.gc.UIHandler;
import com.ralvaria.gc.gesture.CustomGesture;
import com.ralvaria.gc.gesture.GestureRepository;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.trigger.TriggerEnum;
import com.ralvaria.gc.util.IconResizer;
import com.ralvaria.gc.util.MessageContainer;
import com.ralvaria.gc.util.TriStateEnum;
import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.gclib.R;
import com.ralvaria.slf.SLF;

import java.util.List;

/**
 * Represents pop-up dialog that is used to create or update custom gestures
 *
 */
public class EditGestureDialog extends Dialog {
	private Activity activity;
	/**
	 * The action picked for this editing session. prepare resets it to null, and nothing in this
	 * class assigns it any other value.
	 */
	protected Launch launch;
	private IconResizer resizer;
	/**
	 * This is null when the dialog is creating a new gesture, and otherwise is the stored gesture
	 * being edited in place.
	 */
	private CustomGesture editGesture;

	public EditGestureDialog(Activity activity) {
		super(activity);
		this.activity = activity;
		this.resizer = new IconResizer(activity);
	}

	/* (non-Javadoc)
	 * @see android.app.Dialog#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.edit_gesture);
		setTitle("Create Gesture");

		// load point spinner
		Spinner spinner = (Spinner) findViewById(R.id.spinnerPoints);
		// Spinner position p stands for p + 1 touch points, both in prepare and in saveGesture.
		ArrayAdapter<CharSequence> points = ArrayAdapter.createFromResource(getContext(), R.array.gesture_points, android.R.layout.simple_spinner_item);
		points.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(points);
		spinner.setSelection(0);

		// show dialog for action
		Button action = (Button) findViewById(R.id.buttonAction);
		action.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The action is chosen in a dialog managed by the activity, not inside this
				// dialog.
				activity.showDialog(DialogEnum.ADD_LAUNCH_DIALOG.ordinal());
			}
		});

		// close dialog without saving
		Button cancel = (Button) findViewById(R.id.buttonCancelCustomGesture);
		cancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				EditGestureDialog.this.dismiss();
			}
		});

		// save gesture and close dialog
		Button save = (Button) findViewById(R.id.buttonSaveCustomGesture);
		save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The dialog closes only after a successful save. On a validation failure a toast
				// is shown and the form stays open for correction.
				if (saveGesture()) {
					CustomGesturesFragment.notifyDataSetChanged();
					EditGestureDialog.this.dismiss();
				}
			}
		});

		// load help
		ImageButton help = (ImageButton) findViewById(R.id.buttonEditGestureHelp);
		help.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				AlertDialog.Builder alert = new AlertDialog.Builder(activity);
				alert.setTitle("Custom Gesture Help");
				// The help text differs between S Pen mode and touch mode.
				if(VersionUtil.isSpenMode(activity)) {
					alert.setMessage(activity.getString(R.string.custom_gesture_spen_help));
				} else {
					alert.setMessage(activity.getString(R.string.custom_gesture_help));
				}
				alert.setPositiveButton("Ok", null);
				alert.show();
			}
		});

		// load help
		ImageButton helpPoints = (ImageButton) findViewById(R.id.buttonTouchPointsHelp);
		helpPoints.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				AlertDialog.Builder alert = new AlertDialog.Builder(activity);
				alert.setTitle("Custom Gesture Help");
				alert.setMessage(activity.getString(R.string.custom_gesture_points_help));
				alert.setPositiveButton("Ok", null);
				alert.show();
			}
		});

		// prepare trigger area
		final ArrayAdapter<MessageContainer<TriggerEnum>> triggerAdapter = new ArrayAdapter<MessageContainer<TriggerEnum>>(activity, android.R.layout.simple_spinner_dropdown_item, MessageContainer.asArray(activity, TriggerEnum.values())) {
			public View getView(int position, View convertView, ViewGroup parent) {
				View v =  super.getView(position, convertView, parent);
				TextView tv = (TextView) v.findViewById(android.R.id.text1);
				// This adds 10 px between any compound drawable and the row text.
				tv.setCompoundDrawablePadding(10);
				return v;
			}

			public View getDropDownView(int position, View convertView, ViewGroup parent) {
				// Drop-down rows reuse getView, so the open list looks like the closed spinner.
				return getView(position, convertView, parent);
			}

		};
		Spinner triggerSpinner = (Spinner) findViewById(R.id.triggerSpinner);
		triggerSpinner.setAdapter(triggerAdapter);

		// prepare tri state option
		Spinner disableOnKeyboardSpinner = (Spinner) findViewById(R.id.spinnerDisableOnKeyboard);
		ArrayAdapter<MessageContainer<TriStateEnum>> disableOnKeyboardAdapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, MessageContainer.asArray(activity, TriStateEnum.values()));
		disableOnKeyboardAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		disableOnKeyboardSpinner.setAdapter(disableOnKeyboardAdapter);

		// prepare s pen option
		if (VersionUtil.isSpenMode(activity)) {
			findViewById(R.id.layoutDisableOnKeyboard).setVisibility(View.GONE);
			findViewById(R.id.linearLayoutTouchPoints).setVisibility(View.GONE);
			findViewById(R.id.spinnerPoints).setVisibility(View.GONE);
		} else {
			findViewById(R.id.checkBoxSpenButton).setVisibility(View.GONE);
		}
	}

	/**
	 * Makes initialization of dialog with given editGesture
	 *
	 * @param index Index of custom gesture
	 */
	public void prepare(final int index) {
		// A non-negative index outside the list makes List.get throw.
		editGesture = (index >= 0) ? (CustomGesture) GestureRepository.getInstance(activity).getCustomGestures(getContext()).get(index) : null;
		boolean isNew = editGesture == null;

		// init values
		// scroll up
		((ScrollView) findViewById(R.id.root)).scrollTo(0, 0);

		CheckBox enabled = (CheckBox) findViewById(R.id.checkBoxGestureEnabled);
		// New gestures start enabled.
		enabled.setChecked(isNew || editGesture.isEnabled());

		CheckBox pause = (CheckBox) findViewById(R.id.checkBoxIgnorePause);
		if (isNew) {
			pause.setChecked(false);
		} else {
			pause.setChecked(editGesture.isActiveOnSuspension());
		}

		Spinner disableOnKeyboard = (Spinner) findViewById(R.id.spinnerDisableOnKeyboard);
		// Position equals the TriStateEnum ordinal, the same mapping saveGesture uses in reverse.
		disableOnKeyboard.setSelection(isNew ? 0 : editGesture.getActiveOnKeyboard().ordinal());
		CheckBox spenButton = (CheckBox) findViewById(R.id.checkBoxSpenButton);
		if(isNew) {
			spenButton.setChecked(true);
		} else {
			// A metastate of 1 means the S Pen button is required. New gestures default to
			// checked.
			spenButton.setChecked(editGesture.getMetastate() == 1);
		}

		EditText path = (EditText) findViewById(R.id.editTextGesturePath);
		path.setText(isNew ? "" : editGesture.getPathString());

		Spinner trigger = (Spinner) findViewById(R.id.triggerSpinner);
		// Only the first starting zone is shown, and it is selected by ordinal.
		trigger.setSelection(isNew ? 0 : editGesture.getStartingZones()[0].ordinal());

		Spinner points = (Spinner) findViewById(R.id.spinnerPoints);
		// A gesture with 1 point maps to position 0.
		points.setSelection(isNew ? 0 : editGesture.getPointCount() - 1);

		Button action = (Button) findViewById(R.id.buttonAction);
		// set text for button; the selected launch is only set when a new action is chosen
		this.launch = null;
		Launch launch = isNew ? null : editGesture.getLaunch();
		if (launch != null) {
			action.setText(launch.getTitle(activity));
			action.setCompoundDrawablesWithIntrinsicBounds(resizer.createIconThumbnail(launch.getIconDrawable(activity)), null, null, null);
		} else {
			action.setText(R.string.select_action);
			action.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
	}

	/**
	 * Returns every activity that answers a MAIN intent with the LAUNCHER category, queried with
	 * no flags.
	 */
	public List<ResolveInfo> getApplicationList(Context context) {
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		return context.getPackageManager().queryIntentActivities(mainIntent, 0);
	}

	/**
	 * Returns true only when the gesture was validated and saved. Every failure shows a toast and
	 * returns false.
	 */
	private boolean saveGesture() {
		try {
			// validate gesture
			EditText pathEdit = (EditText) findViewById(R.id.editTextGesturePath);
			String path = pathEdit.getText().toString();
			CustomGesture tempGesture = new CustomGesture();
			// Parsing goes into a temporary object, so an invalid path never alters the gesture
			// being edited.
			if (!tempGesture.parse(path, VersionUtil.isSpenMode(activity))) {
				UIHandler.showLongToast(activity, "Invalid gesture path");
				return false;
			}
			Spinner points = (Spinner) findViewById(R.id.spinnerPoints);
			// Position 0 means 1 point, position 3 means 4 points.
			tempGesture.setPointCount(points.getSelectedItemPosition() + 1);

			// check starting zones
			Spinner triggerSpinner = (Spinner) findViewById(R.id.triggerSpinner);
			tempGesture.setStartingZones(TriggerEnum.values()[triggerSpinner.getSelectedItemPosition()]);
			// A single-tap, single-point gesture with no border zone is rejected. For example, a
			// 1-tap path with 1 point and the trigger Anywhere fails here, while 2 taps or 2
			// points pass.
			if (tempGesture.isTapGesture() && 1 == tempGesture.getPointCount() && 1 == tempGesture.getGestureSize() && !tempGesture.getRequiresBorder()) {
				UIHandler.showLongToast(activity, "1 tap 1 point gestures 'Anywhere' are prohibited.\nSelect starting zone or set more points or more taps.");
				return false;
			}
			// A rotate gesture needs at least 2 points, so a point count of 1 is rejected.
			if (tempGesture.isRotateGesture() && 1 == tempGesture.getPointCount()) {
				UIHandler.showLongToast(activity, "2 or more points are required for rotate gesture. Use graphical gesture for single point.");
				return false;
			}

			// create new gesture or edit old
			CustomGesture gesture = (editGesture == null) ? new CustomGesture() : editGesture;
			CheckBox enabled = (CheckBox) findViewById(R.id.checkBoxGestureEnabled);
			gesture.setEnabled(enabled.isChecked());

			CheckBox pause = (CheckBox) findViewById(R.id.checkBoxIgnorePause);
			// Stored only when changed, so an untouched box keeps the default that follows the action.
			if (pause.isChecked() != gesture.isActiveOnSuspension()) {
				gesture.setActiveOnSuspension(TriStateEnum.valueOf(pause.isChecked()));
			}

			Spinner disableOnKeyboardSpinner = (Spinner) findViewById(R.id.spinnerDisableOnKeyboard);
			// The adapter is built from TriStateEnum.values(), so position equals ordinal.
			gesture.setActiveOnKeyboard(TriStateEnum.values()[disableOnKeyboardSpinner.getSelectedItemPosition()]);

			if(VersionUtil.isSpenMode(activity)) {
				CheckBox spenButton = (CheckBox) findViewById(R.id.checkBoxSpenButton);
				// Only S Pen mode can set metastate 1; touch mode always stores 0.
				gesture.setMetastate(spenButton.isChecked() ? 1 : 0);
			} else {
				gesture.setMetastate(0);
			}

			// The path is parsed into the target only after validation, and zones and point count
			// are then copied from the validated temporary gesture.
			gesture.parse(path, VersionUtil.isSpenMode(activity));
			gesture.setStartingZones(tempGesture.getStartingZones());
			gesture.setPointCount(tempGesture.getPointCount());
			// Without a new pick, an edited gesture keeps its launch and a new gesture is saved
			// without one.
			if (launch != null) {
				gesture.setLaunch(launch);
			}

			GestureRepository.getInstance(activity).saveCustomGesture(getContext(), gesture);
			return true;
		} catch (Throwable ex) {
			UIHandler.showLongToast(activity, "Invalid gesture.");
			SLF.e("EditGestureDialog.saveGesture", ex);
			return false;
		}
	}
}

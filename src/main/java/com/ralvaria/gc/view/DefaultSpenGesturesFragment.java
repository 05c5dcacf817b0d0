/*
 * Builds the S Pen settings screen by sizing the cards of a grid to the screen width and binding a
 * restore-touch-input checkbox, detach and attach action buttons and detach and attach sound
 * buttons to values in PropertiesRepository. Setup runs in onActivityCreated, and views are looked
 * up through the activity, not through the fragment's own view. A sound button opens a two-choice
 * dialog. That dialog registers a SpenTriggerSoundResultHandler on the hosting GestureActivity,
 * then starts the notification ringtone picker or an audio content picker, using an OnResultEnum
 * ordinal as the request code. When the pick returns, the handler clears the stored sound for that
 * event, stores the new title and URI, and updates the button text.
 */
package com.ralvaria.gc.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayout;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.ralvaria.gc.DialogEnum;
import com.ralvaria.gc.OnResultEnum;
import com.ralvaria.gc.SpenTriggerSoundResultHandler;
import com.ralvaria.gc.gesture.GestureRepository;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.util.IconResizer;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gc.util.SpenTriggerEventEnum;
import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.gclib.R;

import java.io.File;

/**
 * Represents default gestures fragment that shows default gestures in scrolling view
 * 
 */
public class DefaultSpenGesturesFragment extends Fragment {

	public DefaultSpenGesturesFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_default_spen_gestures, container, false);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		final Activity activity = getActivity();
		final PropertiesRepository prop = PropertiesRepository.getInstance(activity);
		GestureRepository.getInstance(activity);
		GridLayout gestures = (GridLayout) activity.findViewById(R.id.gesturesGrid);
		// dynamically calculate columns and resize gestures
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		float density = getResources().getDisplayMetrics().density;
		// This is the width in density-independent pixels. For example, a 1440 px wide screen at
		// density 3.5 gives 411 dp, and 1280 px at density 1.0 gives 1280 dp.
		int screenWidth = (int) (metrics.widthPixels / density);
		// One column is allowed per full 320 dp, so 411 dp gives 1 column and 1280 dp gives 4. The
		// floor of 1 keeps screens narrower than 320 dp at one column, which also keeps the next
		// line from dividing by zero.
		int columns = Math.max(1, screenWidth / 320);
		// The card width in pixels is the screen width minus a 20 dp margin, shared across the
		// columns, less 10 dp per card. For 1440 px at density 3.5 with 1 column, this is (1440 -
		// 70) / 1 - 35 = 1335 px.
		final int newWidth = ((metrics.widthPixels - (int) (20.0f * density)) / columns) - ((int) (10.0f * density));
		gestures.setColumnCount(columns);
		for (int i = 0; i < gestures.getChildCount(); i++) {
			View custom_gesture = gestures.getChildAt(i);
			// Each child's existing layout params are changed in place, so every card in the grid
			// takes the same computed width.
			custom_gesture.getLayoutParams().width = newWidth;
		}
		// restore touch input
		final CheckBox check = (CheckBox) activity.findViewById(R.id.checkBoxRestoreTouchInput);
		// The stored value is applied before the listener is attached, so loading it does not open
		// the confirmation dialog.
		check.setChecked(prop.getRestoreTouchInputOnScreenOff());
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Unchecking does not store false at once. The value turns false only when the
				// user confirms with Yes.
				if (isChecked == false) {
					// ask if really disable
					AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
					dialog.setTitle(R.string.title_restore_touch_input_off);
					dialog.setMessage(R.string.message_restore_touch_input_off);
					dialog.setIcon(R.drawable.ic_spen_launcher);
					dialog.setPositiveButton(R.string.label_yes, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							prop.setRestoreTouchInputOnScreenOff(activity, false);
						}
					});
					dialog.setNegativeButton(R.string.label_no, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// On No, true is stored and the box is checked again. Re-checking
							// fires this listener with true, which stores true a second time.
							prop.setRestoreTouchInputOnScreenOff(activity, true);
							check.setChecked(true);
						}
					});
					dialog.show();
				} else {
					prop.setRestoreTouchInputOnScreenOff(activity, true);
				}
			}
		});
		// spen action
		final IconResizer resizer = new IconResizer(activity);
		Button detach = (Button) activity.findViewById(R.id.buttonOnDetach);
		// The detach button shows the stored launch's title and a thumbnail of its icon on the
		// left.
		Launch launch = prop.getSpenDetachLaunch();
		detach.setText(launch.getTitle(activity));
		detach.setCompoundDrawablesWithIntrinsicBounds(resizer.createIconThumbnail(launch.getIconDrawable(activity)), null, null,
				null);
		detach.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the dialog id is passed here, and the attach button below shows the same
				// id.
				activity.showDialog(DialogEnum.ADD_LAUNCH_DIALOG.ordinal());
			}
		});
		Button attach = (Button) activity.findViewById(R.id.buttonOnAttach);
		launch = prop.getSpenAttachLaunch();
		attach.setText(launch.getTitle(activity));
		attach.setCompoundDrawablesWithIntrinsicBounds(resizer.createIconThumbnail(launch.getIconDrawable(activity)), null, null,
				null);
		attach.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.showDialog(DialogEnum.ADD_LAUNCH_DIALOG.ordinal());
			}
		});
		// spen sound
		Button detachSound = (Button) activity.findViewById(R.id.buttonOnDetachSound);
		String soundTitle = PropertiesRepository.getInstance(activity).getSpenDetachSoundTitle();
		// When no title is stored, the button keeps the text from its layout.
		if (soundTitle != null) {
			detachSound.setText(soundTitle);
		}
		detachSound.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSoundDialog(activity, SpenTriggerEventEnum.DETACH);
			}
		});
		Button attachSound = (Button) activity.findViewById(R.id.buttonOnAttachSound);
		soundTitle = PropertiesRepository.getInstance(activity).getSpenAttachSoundTitle();
		if (soundTitle != null) {
			attachSound.setText(soundTitle);
		}
		attachSound.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSoundDialog(activity, SpenTriggerEventEnum.ATTACH);
			}
		});
		// hide note1 specific options being not on note1
		if (VersionUtil.isGalaxyNote1(activity) == false) {
			activity.findViewById(R.id.textViewNote1a).setVisibility(View.GONE);
			activity.findViewById(R.id.textViewNote1b).setVisibility(View.GONE);
		}
	}

	/**
	 * Shows a list with no preselected item. Tapping position 0 opens the notification ringtone
	 * picker, and position 1 opens a generic audio content picker. In both cases the result
	 * handler is installed on the activity first, so it is in place when the picker returns, and
	 * the list dialog closes at once.
	 */
	private void showSoundDialog(final Activity activity, final SpenTriggerEventEnum event) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// Set the dialog title
		builder.setTitle(R.string.spen_select_sound);
		// Specify the list array, no item selected by default,
		// and the listener through which to receive callbacks when items are
		// selected
		builder.setSingleChoiceItems(new CharSequence[] { getText(R.string.label_notification), getText(R.string.label_custom_sound) },
				-1, new DialogInterface.OnClickListener() {
					// A new result handler replaces the previous one on every tap. Its request
					// code, not the captured event, decides which sound it updates.
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((GestureActivity) activity)
								.setSpenTriggerSoundResultHandler(new SpenTriggerSoundResultHandler() {
									@Override
									public void onActivityResult(int requestCode, int resultCode, Intent data) {
										PropertiesRepository prop = PropertiesRepository.getInstance(activity);
										Button detachSound = (Button) activity.findViewById(R.id.buttonOnDetachSound);
										Button attachSound = (Button) activity.findViewById(R.id.buttonOnAttachSound);
										// The four request codes cover ringtone or audio file,
										// each for detach or attach. A result other than RESULT_OK
										// leaves the stored sound unchanged.
										if (requestCode == OnResultEnum.SELECT_SPEN_DETACH_RINGTONE.ordinal()) {
											if (resultCode == Activity.RESULT_OK) {
												// The old title, ringtone URI and media file are
												// cleared before the new pick is stored, so an event
												// keeps either a ringtone URI or a media file, never
												// both. A null picked URI, which the ringtone picker
												// returns for its silent choice, leaves the sound
												// cleared.
												resetSound(activity, SpenTriggerEventEnum.DETACH);
												Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
												if (uri != null) {
													Ringtone ringtone = RingtoneManager.getRingtone(activity, uri);
													String title = ringtone.getTitle(activity);
													prop.setSpenDetachSoundTitle(activity, title);
													prop.setSpenDetachRingtoneUri(activity, uri.toString());
													detachSound.setText(title);
												}
											}
										} else if (requestCode == OnResultEnum.SELECT_SPEN_ATTACH_RINGTONE.ordinal()) {
											if (resultCode == Activity.RESULT_OK) {
												resetSound(activity, SpenTriggerEventEnum.ATTACH);
												Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
												if (uri != null) {
													Ringtone ringtone = RingtoneManager.getRingtone(activity, uri);
													String title = ringtone.getTitle(activity);
													prop.setSpenAttachSoundTitle(activity, title);
													prop.setSpenAttachRingtoneUri(activity, uri.toString());
													attachSound.setText(title);
												}
											}
										} else if (requestCode == OnResultEnum.SELECT_SPEN_DETACH_SOUND.ordinal()) {
											if (resultCode == Activity.RESULT_OK) {
												resetSound(activity, SpenTriggerEventEnum.DETACH);
												// ACTION_GET_CONTENT returns the chosen item's
												// content URI in the intent data.
												Uri selectedAudioUri = data.getData();
												if (selectedAudioUri != null) {
													String path = getPath(activity, selectedAudioUri);
													// The title is the last path segment. For example, a
													// resolved path of
													// /storage/emulated/0/Music/ding.mp3 gives ding.mp3.
													String title = new File(path).getName(); // getting file name as title
													prop.setSpenDetachSoundTitle(activity, title);
													// The content URI is what is stored; the resolved
													// path is used only to build the title.
													prop.setSpenDetachMediaFile(activity, selectedAudioUri.toString());
													detachSound.setText(title);
												}
											}
										} else if (requestCode == OnResultEnum.SELECT_SPEN_ATTACH_SOUND.ordinal()) {
											if (resultCode == Activity.RESULT_OK) {
												resetSound(activity, SpenTriggerEventEnum.ATTACH);
												Uri selectedAudioUri = data.getData();
												if (selectedAudioUri != null) {
													String path = getPath(activity, selectedAudioUri); // getting path
													String title = new File(path).getName(); // getting file name as title
													prop.setSpenAttachSoundTitle(activity, title);
													prop.setSpenAttachMediaFile(activity, selectedAudioUri.toString());
													attachSound.setText(title);
												}
											}
										}
									}
								});
						if (which == 0) {
							showNotifications(activity,
									event == SpenTriggerEventEnum.ATTACH ? OnResultEnum.SELECT_SPEN_ATTACH_RINGTONE
											: OnResultEnum.SELECT_SPEN_DETACH_RINGTONE);
						} else if (which == 1) {
							Intent audioIntent = new Intent(Intent.ACTION_GET_CONTENT);
							audioIntent.setType("audio/*");
							activity.startActivityForResult(
									audioIntent,
									(event == SpenTriggerEventEnum.ATTACH ? OnResultEnum.SELECT_SPEN_ATTACH_SOUND
											: OnResultEnum.SELECT_SPEN_DETACH_SOUND).ordinal());
						}
						dialog.dismiss();
					}

				});
		// Create the dialog
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/*
	 * Method to open ringtone dialog
	 */
	private void showNotifications(Activity activity, OnResultEnum resultEnum) {
		// Opens the system picker for notification sounds, with no current sound preselected. The
		// chosen URI comes back to the activity under the given enum's ordinal.
		Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getString(R.string.spen_select_sound));
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
		activity.startActivityForResult(intent, resultEnum.ordinal());
	}

	/*
	 * Method to reset sound to none
	 */
	private void resetSound(Activity activity, SpenTriggerEventEnum event) {
		// Clears all three stored values for one event and sets that event's button back to the
		// prompt text. Any event other than DETACH is treated as ATTACH.
		PropertiesRepository prop = PropertiesRepository.getInstance(activity);
		if (event == SpenTriggerEventEnum.DETACH) {
			prop.setSpenDetachSoundTitle(activity, null);
			prop.setSpenDetachRingtoneUri(activity, null);
			prop.setSpenDetachMediaFile(activity, null);
			Button soundButton = (Button) activity.findViewById(R.id.buttonOnDetachSound);
			soundButton.setText(R.string.spen_select_sound);
		} else {
			prop.setSpenAttachSoundTitle(activity, null);
			prop.setSpenAttachRingtoneUri(activity, null);
			prop.setSpenAttachMediaFile(activity, null);
			Button soundButton = (Button) activity.findViewById(R.id.buttonOnAttachSound);
			soundButton.setText(R.string.spen_select_sound);
		}
	}

	/*
	 * Method for getting path
	 */
	private String getPath(final Context context, final Uri contentUri) {
		// Resolves a content URI to a file path by reading the MediaStore DATA column.
		// loadInBackground is called directly, so the query runs on the caller's thread.
		String[] proj = { MediaStore.Audio.Media.DATA };
		CursorLoader loader = new CursorLoader(context, contentUri, proj, null, null, null);
		Cursor cursor = loader.loadInBackground();
		if (cursor != null) {
			try {
				int columnIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
				// A path is returned only if the column exists, a first row exists, and its value
				// is non-null.
				if (columnIndex >= 0 && cursor.moveToFirst() && cursor.getString(columnIndex) != null) {
					return cursor.getString(columnIndex);
				}
			} finally {
				// The cursor is closed on both exits: the early return and the fall-through.
				cursor.close();
			}
		}
		// When no cursor, data column, row or value is found, the URI's own path is used as it
		// stands.
		return contentUri.getPath();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
}

/*
 * Lists two built-in rows, the default setting and the lock screen, followed by installed apps.
 * Tapping a row opens a dialog whose choice is stored as that row's mode. A tap preceded by a
 * detected swipe deletes the row's stored entry instead. SwipeDetector records the swipe from raw
 * touch events and onItemClick reads that record. onCreateView builds the adapter,
 * onActivityCreated attaches the listeners that use it, and onStart redraws rows so markers match
 * stored modes.
 */
package com.ralvaria.gc.blacklist;

import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralvaria.gc.util.MessageKeyDialog;
import com.ralvaria.gclib.R;
import com.ralvaria.showcase.fragment.AbstractListFragmentWithHelp;

import java.util.ArrayList;
import java.util.List;

/**
 * The per app settings view, allowing to configure the blacklist mode.
 * 
 */
public class PerAppSettingsFragment extends AbstractListFragmentWithHelp {
	/**
	 * Set in onCreateView; onStart and the click handlers rely on it being there.
	 */
	private ArrayAdapter<ResolveInfo> adapter;

	@Override
	public void onStart() {
		super.onStart();
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
		getActivity().getActionBar().setTitle(R.string.fragment_per_app_settings);
		adapter.notifyDataSetChanged();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_per_app_settings_layout, container, false);

		List<ResolveInfo> appList = PerAppArrayAdapter.getApplicationList(getActivity());
		List<ResolveInfo> localAppList = new ArrayList<ResolveInfo>(appList.size() + 1);

		// Built-in row for the fallback setting: the "local" marker makes the adapter treat
		// labelRes and icon as resource ids, and activityInfo.packageName carries the settings
		// key.
		ResolveInfo defaultResolveInfo = new ResolveInfo();
		defaultResolveInfo.resolvePackageName = "local";
		defaultResolveInfo.activityInfo = new ActivityInfo();
		defaultResolveInfo.activityInfo.packageName = PerAppSettingsManager.DEFAULT_APP;
		defaultResolveInfo.icon = R.drawable.ic_remove_circle_outline_grey600_48dp;
		defaultResolveInfo.labelRes = BlacklistModeEnum.DEFAULT.getMessageKey();
		localAppList.add(defaultResolveInfo);

		// Its key matches what BlacklistManager.getCurrentApp returns while the screen is locked,
		// so this row configures the lock screen.
		ResolveInfo lockScreenResolveInfo = new ResolveInfo();
		lockScreenResolveInfo.resolvePackageName = "local";
		lockScreenResolveInfo.activityInfo = new ActivityInfo();
		lockScreenResolveInfo.activityInfo.packageName = PerAppSettingsManager.LOCKSCREEN_APP;
		lockScreenResolveInfo.icon = R.drawable.ic_screen_lock_portrait_grey600_48dp;
		lockScreenResolveInfo.labelRes = R.string.label_lock_screen;
		localAppList.add(lockScreenResolveInfo);

		localAppList.addAll(appList);

		adapter = new PerAppArrayAdapter(getActivity(), localAppList);

		this.setListAdapter(adapter);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setHasOptionsMenu(true);

		ListView lv = getListView();
		final SwipeDetector swipeDetector = new SwipeDetector();
		// The detector returns false on ACTION_DOWN so taps still reach the list and produce item
		// clicks.
		lv.setOnTouchListener(swipeDetector);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				final ResolveInfo selection = adapter.getItem(position);
				final String app = selection.activityInfo.packageName;

				// The detector's record from the same touch gesture decides between deleting the
				// entry and opening the mode dialog.
				if (swipeDetector.swipeDetected()) {
					PerAppSettingsManager.getInstance(getActivity()).removeAppSettings(app);
					adapter.notifyDataSetChanged();
				} else {
					MessageKeyDialog listDialog = new MessageKeyDialog(getActivity(), BlacklistModeEnum.values());
					listDialog.setOnClickListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// which indexes values() in the same order passed to the dialog: 0
							// DEFAULT, 1 ACTIVE, 2 INACTIVE. Choosing DEFAULT stores "DEFAULT"
							// rather than deleting the entry, and the row then shows no marker.
							BlacklistModeEnum selected = BlacklistModeEnum.values()[which];
							PerAppSettingsManager.getInstance(getActivity()).setAppSettings(app, selected);
							adapter.notifyDataSetChanged();
						}
					});
					listDialog.show();
				}
			}
		});
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.fragment_help_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	protected void initHelp() {
		addHelp(R.string.help_per_app_settings_title1,
				R.string.help_per_app_settings_message1);
	}

	/**
	 * Records the direction of the current touch gesture for onItemClick; the record is reset on
	 * each ACTION_DOWN.
	 */
	public static class SwipeDetector implements View.OnTouchListener {

		private static final String logTag = "SwipeDetector";
		/**
		 * Thresholds compare against MotionEvent coordinates in pixels; a horizontal swipe needs
		 * more than 40 sideways and less than 80 vertical movement.
		 */
		private static final int VERTICAL_MIN_DISTANCE = 80;
		private static final int HORIZONTAL_MIN_DISTANCE = 40;
		private float downX, downY, upX, upY;
		private Action mSwipeDetected = Action.None;
		private boolean startHorizontalDetection = false;

		public static enum Action {
			LR, // Left to Right
			RL, // Right to Left
			TB, // Top to bottom
			BT, // Bottom to Top
			None // when no action was detected
		}

		public boolean swipeDetected() {
			return mSwipeDetected != Action.None;
		}

		public Action getAction() {
			return mSwipeDetected;
		}

		@Override
		public boolean onTouch(View view, MotionEvent event) {

			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					downX = event.getX();
					downY = event.getY();
					mSwipeDetected = Action.None;
					// Horizontal detection stays allowed until a vertical swipe is seen in this
					// gesture.
					startHorizontalDetection = true;
					return false; // allow other events like Click to be processed
				}

				case MotionEvent.ACTION_MOVE: {
					upX = event.getX();
					upY = event.getY();
					// Deltas are start minus current, so they are positive when the finger moved
					// left or up; e.g. a touch down at x=200 and a move to x=150 give deltaX=50.
					float deltaX = downX - upX;
					float deltaY = downY - upY;

					// With deltaX=50 and a small deltaY this branch records RL; a sideways move
					// after a vertical swipe in the same gesture is ignored.
					if (Math.abs(deltaX) > HORIZONTAL_MIN_DISTANCE && Math.abs(deltaY) < VERTICAL_MIN_DISTANCE && startHorizontalDetection) {
						// left or right
						if (deltaX < 0) {
							Log.i(logTag, "Swipe Left to Right");
							mSwipeDetected = Action.LR;
							// Only a left-to-right swipe consumes the move event; every other path
							// in this method returns false.
							return true;
						}
						if (deltaX > 0) {
							Log.i(logTag, "Swipe Right to Left");
							mSwipeDetected = Action.RL;
							return false; // allow other events like Click to be processed
						}
					} else
						// top or down
						if (Math.abs(deltaY) > VERTICAL_MIN_DISTANCE) {
							if (deltaY < 0) {
								Log.i(logTag, "Swipe Top to Bottom");
								mSwipeDetected = Action.TB;
								// Turning off horizontal detection keeps a vertical scroll that
								// drifts sideways from later being recorded as a horizontal swipe.
								startHorizontalDetection = false;
								return false; // allow other events like Click to be processed
							}
							if (deltaY > 0) {
								Log.i(logTag, "Swipe Bottom to Top");
								mSwipeDetected = Action.BT;
								startHorizontalDetection = false;
								return false; // allow other events like Click to be processed
							}
						}
					return false; // allow other events like Click to be processed
				}
			}
			// ACTION_UP and other actions leave the record untouched, so the item click delivered
			// after release still sees it.
			return false;
		}

	}
}

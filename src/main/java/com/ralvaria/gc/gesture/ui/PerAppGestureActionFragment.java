/*
 * Shows a list of apps, plus two synthetic rows for the gesture's default action and the lock
 * screen, each with the action the given CustomGesture runs there. A tap opens
 * AddLaunchDialogFragment and stores the chosen Launch under that row's package. A drag that
 * SwipeDetector recorded during the same touch removes the action instead. Every change is made
 * directly on the gesture object, and the adapter is refreshed afterwards.
 */
package com.ralvaria.gc.gesture.ui;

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

import com.ralvaria.gc.blacklist.BlacklistModeEnum;
import com.ralvaria.gc.blacklist.PerAppArrayAdapter;
import com.ralvaria.gc.gesture.CustomGesture;
import com.ralvaria.gc.launch.AddLaunchDialogFragment;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.OnAddLaunchResultListener;
import com.ralvaria.gclib.R;
import com.ralvaria.showcase.fragment.AbstractListFragmentWithHelp;

import java.util.ArrayList;
import java.util.List;

public class PerAppGestureActionFragment extends
        AbstractListFragmentWithHelp {
    private ArrayAdapter<ResolveInfo> adapter;
    private CustomGesture gesture;

    private AddLaunchDialogFragment addLaunchDialogFragment;

    /**
     * Android re-creates fragments through this public no-argument constructor; an instance built
     * this way has no gesture.
     */
    public PerAppGestureActionFragment() {
    }

    public PerAppGestureActionFragment(CustomGesture gesture) {
        this.gesture = gesture;
    }

    @Override
    public void onStart() {
        super.onStart();

        this.getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        this.getActivity().getActionBar()
                .setTitle(R.string.fragment_per_app_gesture_action);

        // adapter is created in onCreateView, which the lifecycle runs before onStart; refreshing
        // here redraws action icons changed since the rows were last drawn.
        adapter.notifyDataSetChanged();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(
                R.layout.fragment_per_app_settings_layout, container, false);

        // Applications come from PerAppArrayAdapter's list helper, not from the one in
        // PerAppGestureActionArrayAdapter.
        List<ResolveInfo> list = PerAppArrayAdapter
                .getApplicationList(getActivity());

        // list of items
        List<ResolveInfo> values = new ArrayList<ResolveInfo>(list.size() + 1);

        // add the default option first
        ResolveInfo ri = new ResolveInfo();
        // "local" makes the adapter draw this row from labelRes and icon, and "_default" routes
        // display and edits to the gesture's main launch instead of the per-app map.
        ri.resolvePackageName = "local";
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = "_default";
        ri.icon = R.drawable.ic_remove_circle_outline_grey600_48dp;
        ri.labelRes = BlacklistModeEnum.DEFAULT.getMessageKey();
        values.add(ri);

        // add lockscreen
        ri = new ResolveInfo();
        ri.resolvePackageName = "local";
        ri.activityInfo = new ActivityInfo();
        // The lock screen row uses "_lockscreen" as an ordinary per-app key, so its action lives
        // in the per-app map like any app's.
        ri.activityInfo.packageName = "_lockscreen";
        ri.icon = R.drawable.ic_screen_lock_portrait_grey600_48dp;
        ri.labelRes = R.string.label_lock_screen;
        values.add(ri);

        // add applications
        values.addAll(list);

        adapter = new PerAppGestureActionArrayAdapter(getActivity(), values, gesture);
        this.setListAdapter(adapter);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // show help option
        this.setHasOptionsMenu(true);

        ListView listView = this.getListView();

        // listener on the list
        final SwipeDetector swipeDetector = new SwipeDetector();
        // The touch listener runs before the list handles the event and returns false on
        // ACTION_DOWN, so clicks still fire; the click handler then reads the direction recorded
        // during that touch.
        listView.setOnTouchListener(swipeDetector);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                String packageName = adapter.getItem(position)
                        .activityInfo.packageName;

                if (swipeDetector.swipeDetected()) {
                    // remove the action for this app
                    if (packageName.equals("_default")) {
                        gesture.setLaunch(null);
                    } else {
                        gesture.getPerAppActionMap().remove(
                                packageName);
                    }

                    adapter.notifyDataSetChanged();
                } else {
                    // The dialog is created once and reused; setShowDefaultOption is applied only
                    // on creation.
                    if (addLaunchDialogFragment == null) {
                        addLaunchDialogFragment = new AddLaunchDialogFragment();
                        addLaunchDialogFragment
                                .setShowDefaultOption(true);
                    }

                    // Each click replaces the listener, so a result is stored for the row tapped
                    // last; its package is re-read from position when the result arrives.
                    addLaunchDialogFragment
                            .setListener(new OnAddLaunchResultListener() {
                                @Override
                                public void onAddLaunchResult(
                                        Launch launch) {
                                    String packageName = adapter
                                            .getItem(position)
                                            .activityInfo.packageName;
                                    gesture.setPerAppAction(packageName, launch);

                                    adapter.notifyDataSetChanged();
                                }
                            });

                    addLaunchDialogFragment.show(getFragmentManager(),
                            "addLaunchDialogFragment");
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
        addHelp(R.string.help_per_app_gesture_action_title1, R.string.help_per_app_gesture_action_message1);
    }

    /**
     * Records the direction of the latest drag; the value survives ACTION_UP and is cleared only
     * by the next ACTION_DOWN, which lets onItemClick read it afterwards.
     */
    public static class SwipeDetector implements View.OnTouchListener {
        public enum Action {
            LR, RL, // Left to Right and rights to left
            TB, BT, // Top to bottom and Bottom to Top
            None // when no action was detected
        }

        private static final String logTag = "SwipeDetector";
        /**
         * Distances are in MotionEvent pixels; a horizontal swipe needs more than 40 across while
         * staying under 80 vertically.
         */
        private static final int HORIZONTAL_MIN_DISTANCE = 40;
        private static final int VERTICAL_MIN_DISTANCE = 80;
        private float downX, downY, upX, upY;
        private Action mSwipeDetected = Action.None;

        /**
         * Set on each ACTION_DOWN and cleared once a vertical swipe is seen, so a drag that first
         * goes vertical cannot later count as horizontal.
         */
        private boolean startHorizontalDetection = false;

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

                    startHorizontalDetection = true;
                    return false; // allow other events like Click to be
                    // processed
                }
                case MotionEvent.ACTION_MOVE: {
                    upX = event.getX();
                    upY = event.getY();

                    // Deltas are start minus current: down at x=100 and a move to x=150 give
                    // deltaX = -50, beyond 40, so with deltaY under 80 this records LR.
                    float deltaX = downX - upX;
                    float deltaY = downY - upY;

                    // horizontal swipe detection
                    if (Math.abs(deltaX) > HORIZONTAL_MIN_DISTANCE
                            && Math.abs(deltaY) < VERTICAL_MIN_DISTANCE && startHorizontalDetection) {
                        // left or right
                        if (deltaX < 0) {
                            Log.i(logTag, "Swipe Left to Right");

                            mSwipeDetected = Action.LR;
                            // LR returns true, consuming the move, while RL and both vertical
                            // cases return false and leave the move to the list.
                            return true;
                        }
                        if (deltaX > 0) {
                            Log.i(logTag, "Swipe Right to Left");

                            mSwipeDetected = Action.RL;
                            return false;
                        }
                    } else

                        // vertical swipe detection
                        if (Math.abs(deltaY) > VERTICAL_MIN_DISTANCE) {
                            // top or down
                            if (deltaY < 0) {
                                // Down at y=300 and a move to y=400 give deltaY = -100, beyond 80,
                                // so with the horizontal test failed the drag records TB and
                                // horizontal detection stops for this touch.
                                Log.i(logTag, "Swipe Top to Bottom");

                                mSwipeDetected = Action.TB;
                                startHorizontalDetection = false;
                                return false;
                            }
                            if (deltaY > 0) {
                                Log.i(logTag, "Swipe Bottom to Top");

                                mSwipeDetected = Action.BT;
                                startHorizontalDetection = false;
                                return false;
                            }
                        }
                    return false; // allow other events like Click to be
                    // processed
                }
            }
            return false;
        }
    }

}

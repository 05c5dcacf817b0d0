/*
 * Wires a layout of toggle buttons, a spinner and a checkbox to settings kept in
 * PropertiesRepository. onCreateView inflates the layout, then onActivityCreated finds each widget
 * through the activity, sets it from the stored value and adds a listener that writes changes
 * back. The service and status-bar toggles act at once, starting or stopping BackgroundService or
 * showing or hiding the system bar, and then show the actual outcome instead of the click. onStart
 * reads those two states again so the toggles match changes made while the fragment was not
 * visible. A version check decides whether the unlock notice is linked or hidden.
 */
package com.ralvaria.gc.view;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralvaria.gc.BackgroundService;
import com.ralvaria.gc.gesture.GestureToastTypeEnum;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gc.util.SystemBarUtil;
import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.gclib.R;
import com.ralvaria.slf.SLF;

import java.util.regex.Pattern;

public class SettingsFragment extends Fragment {
    static final String TAG = "GestureControl";
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        
        // Widgets are looked up through the activity, which only works once the fragment's layout
        // is attached; that is the case by the time onActivityCreated runs.
        final Activity context = getActivity();
        FrameLayout layout = null;
        
        // A build that is not the full version, or is the Spen trial, keeps the unlock panel and
        // links its text; otherwise the panel's frame is hidden.
        if (!VersionUtil.isFullVersion(getActivity()) || VersionUtil.isSpenTrialVersion(getActivity())) {
            TextView donateTextView = (TextView) context.findViewById(R.id.textViewDonate);
            // The URI string is passed as the Linkify scheme, so each link is built by putting it
            // in front of the matched text "full version".
            Linkify.addLinks(donateTextView, Pattern.compile("full version"), VersionUtil.getBuyMarketUri(context).toString());
        } else { 
            layout = (FrameLayout) context.findViewById(R.id.frameUnlock);
            layout.setVisibility(View.GONE);
        }
        
        final PropertiesRepository prop = PropertiesRepository.getInstance(context);
        
        final ToggleButton animBtn = (ToggleButton) context.findViewById(R.id.toggleAppCycleIcons);
        animBtn.setChecked(prop.getDisplayAppCycleIcons());
        // onClick runs after the toggle has flipped, so isChecked already gives the new state to
        // store.
        animBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prop.setDisplayAppCycleIcons(context, animBtn.isChecked());
            }
        });
        
        final ToggleButton roundBtn = (ToggleButton) context.findViewById(R.id.toggleAppCycleRound);
        roundBtn.setChecked(prop.getAppCycleRoundRobin());
        roundBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prop.setAppCycleRoundRobin(context, roundBtn.isChecked());
            }
        });

        final ToggleButton nextPrevAnimBtn = (ToggleButton) context.findViewById(R.id.toggleNextPrevAnimation);
        nextPrevAnimBtn.setChecked(prop.getAppCycleAnimation());
        nextPrevAnimBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prop.setAppCycleAnimation(context, nextPrevAnimBtn.isChecked());
            }
        });

        final ToggleButton invertAnim = (ToggleButton) context.findViewById(R.id.toggleInvertAnimationDirection);
        invertAnim.setChecked(prop.getAppCycleInvertGestureDirection());
        invertAnim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prop.setAppCycleInvertGestureDirection(context, invertAnim.isChecked());
            }
        });

        final ToggleButton invertIcon = (ToggleButton) context.findViewById(R.id.toggleInvertIconDirection);
        invertIcon.setChecked(prop.getAppCycleInvertIconsOrder());
        invertIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prop.setAppCycleInvertIconsOrder(context, invertIcon.isChecked());
            }
        });
        
        // Gesture Toast
        final Spinner spinner = (Spinner) context.findViewById(R.id.spinnerGestureToastType);
        final ArrayAdapter<GestureToastTypeEnum> adapter = new ArrayAdapter<GestureToastTypeEnum>(context,
                android.R.layout.simple_spinner_item,
                GestureToastTypeEnum.values());
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // The adapter holds values() in declaration order, so a constant's ordinal equals its
        // position; for example ordinal 2 selects the third entry.
        spinner.setSelection(prop.getGestureToastType().ordinal());
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The spinner can also report the selection made above, which just writes the
                // stored type back again.
                prop.setGestureToastType(context, adapter.getItem(pos));
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        
        final ToggleButton serviceBtn = (ToggleButton) context.findViewById(R.id.toggleService);
        serviceBtn.setChecked(prop.getService());
        serviceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When start fails, the toggle is turned off again, so the flag saved below
                // records whether the service really started.
                if (serviceBtn.isChecked()) {
                    boolean started = BackgroundService.start(context);
                    serviceBtn.setChecked(started);
                } else {
                    BackgroundService.stop(context);
                }
                // The stored flag always follows the toggle's final state, not the click that was
                // made.
                prop.setService(context, serviceBtn.isChecked());
            }
        });
        
        final ToggleButton statusBtn = (ToggleButton) context.findViewById(R.id.toggleStatusBar);
        statusBtn.setChecked(SystemBarUtil.isSystemBarVisible(context));
        statusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // vis becomes whatever SystemBarUtil reports, and the toggle is set to it, so a
                // failed show or hide leaves the toggle showing the real bar state.
                boolean vis = false;
                if (statusBtn.isChecked()) {
                    vis = SystemBarUtil.showSystemBar(context, true);
                } else {
                    vis = SystemBarUtil.hideSystemBar(context, true);
                }
                statusBtn.setChecked(vis);
            }
        });

        final ToggleButton screenLockButton = (ToggleButton) context.findViewById(R.id.toggleScreenLock);
        screenLockButton.setChecked(prop.getShowBarOnScreenLock());
        screenLockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prop.setShowBarOnScreenLock(context, screenLockButton.isChecked());
            }
        });
        
        final ToggleButton screenUnlockButton = (ToggleButton) context.findViewById(R.id.toggleScreenUnlock);
        screenUnlockButton.setChecked(prop.getHideBarOnScreenUnlock());
        screenUnlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prop.setHideBarOnScreenUnlock(context, screenUnlockButton.isChecked());
            }
        });
        
        final CheckBox busyBox = (CheckBox) context.findViewById(R.id.checkBusyBox);
        // The listener is added after setChecked, so setting the initial state here does not
        // trigger a write.
        busyBox.setChecked(PropertiesRepository.getInstance(context).isUseBusyBox());
        busyBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton v, boolean checked) {
                PropertiesRepository.getInstance(context).setUseBusyBox(context, checked);
            }
        });
        
        // In Spen mode the whole status-bar group is hidden, though its listeners above are still
        // set up.
        if (VersionUtil.isSpenMode(context)) {
            context.findViewById(R.id.layoutStatusBarGroup).setVisibility(View.GONE);
        }
    }
    
    /**
     * Resyncs the two toggles whose state can change outside this screen: the bar from
     * SystemBarUtil, and the service from the stored flag.
     */
    @Override
    public void onStart() {
        super.onStart();
        
        final Activity context = getActivity();
        ToggleButton statusBtn = (ToggleButton) context.findViewById(R.id.toggleStatusBar);
        statusBtn.setChecked(SystemBarUtil.isSystemBarVisible(context));
        ToggleButton serviceBtn = (ToggleButton) context.findViewById(R.id.toggleService);
        serviceBtn.setChecked(PropertiesRepository.getInstance(context).getService());
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        // A verbose log line is written before the base class stops the fragment.
        SLF.v("GestureControlSettingsActivity onStop");
        super.onStop();
    }
}

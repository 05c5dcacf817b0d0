/*
 * Builds the advanced settings screen: border-width and gesture-size seek bars, calibration
 * buttons, device and event-parser spinners behind an override toggle, a touch-panel rotation
 * offset, a service restart button and developer-only debug toggles. onActivityCreated reads each
 * current value from the PropertiesRepository singleton into its widget and registers listeners
 * that write changes back through it; border changes are saved for the detected multitouch device.
 * A static StatusChangeHandler, created on the main looper in onActivityCreated and cleared in
 * onDestroy, lets other code call updateCalibration or updateParser from any thread. The handler
 * then refreshes the calibration text, the seek bars and the spinner selections on the main
 * thread. Both static methods do nothing before onActivityCreated has run or after onDestroy.
 */
package com.ralvaria.gc.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.ralvaria.gc.BackgroundService;
import com.ralvaria.gc.calibration.CalibrationManager;
import com.ralvaria.gc.parser.EventParser.ParserEnum;
import com.ralvaria.gc.parser.TouchParserContext;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.gclib.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Every widget is looked up through the hosting activity rather than this fragment's own view, so
 * the inflated layout must already be part of the activity when onActivityCreated runs.
 */
public class AdvancedFragment extends Fragment {
    static final String TAG = "GestureControl";

    /**
     * Parser choices shown in the event-parser spinner; spinner positions index straight into this
     * list, so the selection lookups in onActivityCreated and in the UPDATE_PARSER branch depend
     * on it being the same list the adapter holds.
     */
    private List<ParserEnum> multitouchParserList;
    /**
     * Wraps the list returned by TouchParserContext.getDetectedDevices() itself, so
     * notifyDataSetChanged, called from the override toggle and the UPDATE_PARSER branch, makes
     * the spinner redraw whatever that list holds at that moment.
     */
    private ArrayAdapter<String> adapterMultitouchDevice;
    private ArrayAdapter<ParserEnum> adapterMultitouchParser;
    private Spinner spinnerMultitouchDevice, spinnerMultitouchParser;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Inflates without attaching to the container, because the fragment manager adds the returned
     * view itself.
     */
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
        return inflator.inflate(R.layout.fragment_advanced, container, false);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final Activity context = this.getActivity();
        final PropertiesRepository prop = PropertiesRepository.getInstance(context);
        // Built on the main looper so messages sent through the static updateCalibration and
        // updateParser from any thread are handled on the UI thread; it must be assigned before
        // the updateCalibration call below, otherwise that call is ignored.
        statusChangeHandler = new StatusChangeHandler(context.getMainLooper());

        // calibration status
        updateCalibration();

        SeekBar barBorderWidth = (SeekBar)context.findViewById(R.id.seekBarBorderWidth);
        final TextView textBorderWidth = (TextView)context.findViewById(R.id.textViewBorderWidth);
        // The range is four times the default, e.g. a default delta of 20 gives a slider from 0 to
        // 80; the bar and its label start from the stored X delta, while a release writes both X
        // and Y.
        barBorderWidth.setMax(prop.getDefaultDelta()*4);
        barBorderWidth.setProgress(prop.getBorderDeltaX());
        textBorderWidth.setText(String.valueOf(prop.getBorderDeltaX()));
        barBorderWidth.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            // Saved only when the finger lifts, not on each drag step; the same value goes into
            // both the X and Y border delta of the detected multitouch device.
            public void onStopTrackingTouch(SeekBar seekBar) {
                int progress = seekBar.getProgress();
                prop.setBorderDeltaX(context, TouchParserContext.getDetectedMultitouchDevice(), progress);
                prop.setBorderDeltaY(context, TouchParserContext.getDetectedMultitouchDevice(), progress);
            }
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Calling setProgress inside this callback re-enters it with 5 before the outer
                // call sets the label, so dragging to 2 snaps the bar to 5 and the label ends up
                // showing 5.
                if(progress < 5) {
                    // enforce a minimum border width
                    progress = 5;
                    seekBar.setProgress(progress);
                }
                textBorderWidth.setText(String.valueOf(progress));
            }
            public void onStartTrackingTouch(SeekBar seekBar) {}
        });

        SeekBar barGestureSize = (SeekBar)context.findViewById(R.id.seekBarGestureSize);
        final TextView textGestureSize = (TextView)context.findViewById(R.id.textViewGestureSize);
        // Same scheme as the border bar: the range is four times the default gesture delta and the
        // start value is the stored gesture delta.
        barGestureSize.setMax(prop.getDefaultGestureDelta()*4);
        barGestureSize.setProgress(prop.getGestureDelta());
        textGestureSize.setText(String.valueOf(prop.getGestureDelta()));
        barGestureSize.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            public void onStopTrackingTouch(SeekBar seekBar) {
                seekBar.getProgress();
            }
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Clamped like the border width, here to 10; the setProgress call re-enters this
                // listener with 10 before the label is set.
                if(progress < 10) {
                    // enforce a minimum gesture size
                    progress = 10;
                    seekBar.setProgress(progress);
                }
                textGestureSize.setText(String.valueOf(progress));
            }
            public void onStartTrackingTouch(SeekBar seekBar) {}
        });

        Button buttonResetBorderDefault = (Button)context.findViewById(R.id.buttonResetBorderDefault);
        buttonResetBorderDefault.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v) {
                PropertiesRepository properties = PropertiesRepository.getInstance(context);
                int defaultDelta = properties.getDefaultDelta();
                SeekBar seekBarBorderWidth = (SeekBar)context.findViewById(R.id.seekBarBorderWidth);
                // Moving the bar programmatically fires onProgressChanged above, which updates the
                // width label, but not onStopTrackingTouch, so the default has to be saved for
                // both axes here.
                seekBarBorderWidth.setProgress(defaultDelta);
                properties.setBorderDeltaX(context, TouchParserContext.getDetectedMultitouchDevice(), defaultDelta);
                properties.setBorderDeltaY(context, TouchParserContext.getDetectedMultitouchDevice(), defaultDelta);
            }
        });

        Button buttonResetGestureDefault = (Button)context.findViewById(R.id.resetGestureDefaultButton);
        buttonResetGestureDefault.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v) {
                PropertiesRepository properties = PropertiesRepository.getInstance(context);
                int defaultDelta = properties.getDefaultGestureDelta();
                SeekBar seekBarGestureSize = (SeekBar)context.findViewById(R.id.seekBarGestureSize);
                // As for the border, the default is persisted explicitly: no adjustment gives the
                // default gesture size.
                seekBarGestureSize.setProgress(defaultDelta);
                properties.setGestureSizeAdjustment(context, 0);
            }
        });
        
        Button buttonDefaultCalibration = (Button)context.findViewById(R.id.buttonDefaultCalibration);
        buttonDefaultCalibration.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v) {
                PropertiesRepository properties = PropertiesRepository.getInstance(context);
                String device = TouchParserContext.getDetectedMultitouchDevice();
                // Resets the stored calibration of the currently detected multitouch device,
                // handing over that device's properties from TouchParserContext.
                properties.resetCalibrationToDefault(context, device, false, TouchParserContext.getDeviceProperties(device));
            }
        });

        Button buttonCalibrate = (Button)context.findViewById(R.id.buttonCalibrate);
        buttonCalibrate.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v) {
                // Shows the calibration dialog with this activity as context; this screen's
                // calibration text and seek bars are refreshed only when a BORDER_CALIBRATION
                // message later reaches the handler.
                CalibrationManager.showCalibrationDialog(context, false, null);
            }
        });

        // device selection
        spinnerMultitouchDevice = (Spinner)context.findViewById(R.id.spinnerMultitouchDevice);
        adapterMultitouchDevice = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, TouchParserContext.getDetectedDevices());
        adapterMultitouchDevice.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerMultitouchDevice.setAdapter(adapterMultitouchDevice);
        // Preselects the detected device by its position in the same list the adapter shows; with
        // no detected device the spinner keeps its default first entry.
        if(TouchParserContext.getDetectedMultitouchDevice() != null) {
            spinnerMultitouchDevice.setSelection(TouchParserContext.getDetectedDevices().indexOf(TouchParserContext.getDetectedMultitouchDevice()));
        }
        spinnerMultitouchDevice.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Checks that the position is still inside the adapter's current size before
                // saving that entry's name as the device override.
                if(adapterMultitouchDevice.getCount() > pos) {
                    prop.setOverrideMultitouchDeviceName(context, adapterMultitouchDevice.getItem(pos));
                }
           }
           public void onNothingSelected(AdapterView<?> parent) {}
        });
        
        // event parser selection
        spinnerMultitouchParser = (Spinner)context.findViewById(R.id.spinnerEventParser);
        if(VersionUtil.isSpenMode(context)) {
            // spen mode can only use spen parser
            multitouchParserList = new ArrayList<ParserEnum>();
            multitouchParserList.add(ParserEnum.SPEN);
        } else {
            // all selectable
            multitouchParserList = Arrays.asList(ParserEnum.values());
        }
        // Spinner positions match multitouchParserList indexes, which the selection lookups and
        // onItemSelected rely on; e.g. in spen mode the only position is 0, holding SPEN.
        adapterMultitouchParser = new ArrayAdapter<ParserEnum>(context, android.R.layout.simple_spinner_item, multitouchParserList);
        adapterMultitouchParser.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerMultitouchParser.setAdapter(adapterMultitouchParser);
        if(TouchParserContext.getParserName() != null) {
            spinnerMultitouchParser.setSelection(multitouchParserList.indexOf(TouchParserContext.getParserName()));
        }
        spinnerMultitouchParser.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                if(adapterMultitouchParser.getCount() > pos) {
                    // Saves the chosen parser as the override; the count check mirrors the one on
                    // the device spinner.
                    prop.setOverrideEventParserName(context, adapterMultitouchParser.getItem(pos));
                }
           }
           public void onNothingSelected(AdapterView<?> parent) {}
        });
        
        // enable override device
        final ToggleButton toggleOverride = (ToggleButton)context.findViewById(R.id.toggleOverrideMultitouchDevice);
        // Starts from the stored override flag; the device and parser spinners are enabled only
        // while this toggle is on.
        toggleOverride.setChecked(prop.getOverrideMultitouchDevice());
        toggleOverride.setOnClickListener(new ToggleButton.OnClickListener(){
            public void onClick(View v) {
                // Saves the new state first, then enables or disables both spinners to match;
                // switching on also hides the unsupported-device frame, and switching off leaves
                // that frame as it is.
                prop.setOverrideMultitouchDevice(context, toggleOverride.isChecked());
                adapterMultitouchDevice.notifyDataSetChanged();
                spinnerMultitouchDevice.setEnabled(toggleOverride.isChecked());
                spinnerMultitouchParser.setEnabled(toggleOverride.isChecked());
                if(toggleOverride.isChecked()) {
                    FrameLayout unsupportedLayout = (FrameLayout)getActivity().findViewById(R.id.frameLayoutUnsupportedDevice);
                    unsupportedLayout.setVisibility(View.GONE);
                }
            }
        });
        // The initial enabled state follows the stored flag, matching what the click listener sets
        // on each change.
        spinnerMultitouchDevice.setEnabled(toggleOverride.isChecked());
        spinnerMultitouchParser.setEnabled(toggleOverride.isChecked());
        
        // override orientation of touchpanel coordinates
        final ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, new String[] {"0 - default", "+90 degree ccw", "+180 degree ccw", "+270 degree ccw"});
        // Spinner positions 0 to 3 are stored directly as the rotation offset, so choosing
        // position 1, +90 degrees ccw, saves 1 rather than a value in degrees.
        final Spinner spinnerRotation = (Spinner)context.findViewById(R.id.spinnerRotationOffset);
        spinnerRotation.setAdapter(adapter);
        final ToggleButton toggleRotationOffset = (ToggleButton)context.findViewById(R.id.toggleRotationOffset);
        // The toggle starts checked exactly when a non-zero offset is stored.
        toggleRotationOffset.setChecked(prop.getRotationOffset(context) != 0);
        toggleRotationOffset.setOnClickListener(new ToggleButton.OnClickListener(){
            public void onClick(View v) {
                // Switching on saves the spinner's current position; switching off stores 0 and
                // moves the spinner back by reading that stored 0 again.
                if(toggleRotationOffset.isChecked()) {
                    prop.setRotationOffset(context, spinnerRotation.getSelectedItemPosition());
                } else {
                    prop.setRotationOffset(context, 0);
                    spinnerRotation.setSelection(prop.getRotationOffset(context));
                }
                spinnerRotation.setEnabled(toggleRotationOffset.isChecked());
            }
        });
        spinnerRotation.setEnabled(toggleRotationOffset.isChecked());
        // Places the spinner on the stored offset; from then on each selection is saved straight
        // away by the listener below.
        spinnerRotation.setSelection(prop.getRotationOffset(context));
        spinnerRotation.setOnItemSelectedListener(new OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                prop.setRotationOffset(context, pos);
           }
           public void onNothingSelected(AdapterView<?> parent) {}
        });
        
        // restart background service
        Button buttonRestartService = (Button)context.findViewById(R.id.buttonRestartService);
        buttonRestartService.setOnClickListener(new Button.OnClickListener(){
            public void onClick(View v) {
                BackgroundService.restart(context);
            }
        });
        
        // Outside developer mode the whole developer section is hidden and its toggles get no
        // listeners; in developer mode each debug toggle starts from its stored flag and saves its
        // new state on every click.
        if(!PropertiesRepository.getInstance(context).isDeveloperMode()) {
            View developerLayout = context.findViewById(R.id.developerLayout);
            developerLayout.setVisibility(View.GONE);
        } else {
            // display messages as toast
            final ToggleButton toggleDebugDisplayToast = (ToggleButton)context.findViewById(R.id.toggleDebugToast);
            toggleDebugDisplayToast.setChecked(prop.getDebugDisplayToast());
            toggleDebugDisplayToast.setOnClickListener(new ToggleButton.OnClickListener(){
                public void onClick(View v) {
                    prop.setDebugDisplayToast(context, toggleDebugDisplayToast.isChecked());
                }
            });

            // detailed log info
            final ToggleButton toggleLog = (ToggleButton)context.findViewById(R.id.toggleLog);
            toggleLog.setChecked(prop.getDebugVerboseLog());
            toggleLog.setOnClickListener(new ToggleButton.OnClickListener(){
                public void onClick(View v) {
                    prop.setDebugVerboseLog(context, toggleLog.isChecked());
                }
            });
        }
        if(VersionUtil.isSpenMode(context)) {
            // spen mode only - hide the on-release group
            View layoutOnRelease = context.findViewById(R.id.linearLayoutOnReleaseGroup);
            layoutOnRelease.setVisibility(View.GONE);
        }
    }
    
    public void onPause() {
        super.onPause();
    }

    public void onDestroy() {
        super.onDestroy();
        // Clearing the shared static handler turns later updateCalibration and updateParser calls
        // into no-ops.
        statusChangeHandler = null;
    }

    /**
     * Receives the two refresh requests queued by updateCalibration and updateParser and applies
     * them on the main looper it was built with, where touching views is allowed.
     */
    class StatusChangeHandler extends Handler {
        /**
         * Message what codes; the static update methods each send one and handleMessage branches
         * on it, ignoring any other value.
         */
        public static final int BORDER_CALIBRATION = 0;
        public static final int UPDATE_PARSER = 1;

        public StatusChangeHandler(Looper looper) {
            super(looper);
        }

        public void handleMessage(Message msg) {
            if(msg.what == BORDER_CALIBRATION) {
                // getActivity returns null once the fragment is detached, in which case the
                // BORDER_CALIBRATION message is dropped.
                Activity context = getActivity();
                if(context != null) {
                    PropertiesRepository prop = PropertiesRepository.getInstance(getActivity());
                    prop.getRotation(getActivity());
                    TextView textCalibration = (TextView)getActivity().findViewById(R.id.textCalibration);
                    // Each view is looked up afresh and null-checked, so a missing view is
                    // skipped; the label shows the raw calibrated size as width x height, e.g.
                    // 1080x1920.
                    if (textCalibration != null) {
                        final String calibrationText = prop.getCalibratedWidthRaw() + "x"
                                + prop.getCalibratedHeightRaw();
                        textCalibration.setText(calibrationText);
                    }

                    SeekBar barBorderWidth = (SeekBar)context.findViewById(R.id.seekBarBorderWidth);
                    if(barBorderWidth != null) {
                        final TextView textBorderWidth = (TextView)context.findViewById(R.id.textViewBorderWidth);
                        // Re-reads range and progress from the repository exactly as
                        // onActivityCreated does, so stored values changed elsewhere appear on the
                        // bar.
                        barBorderWidth.setMax(prop.getDefaultDelta()*4);
                        barBorderWidth.setProgress(prop.getBorderDeltaX());
                        textBorderWidth.setText(String.valueOf(prop.getBorderDeltaX()));
                    }

                    SeekBar barGestureSize = (SeekBar)context.findViewById(R.id.seekBarGestureSize);
                    if(barGestureSize != null) {
                        final TextView textGestureSize = (TextView)context.findViewById(R.id.textViewGestureSize);
                        barGestureSize.setMax(prop.getDefaultGestureDelta()*4);
                        barGestureSize.setProgress(prop.getGestureDelta());
                        textGestureSize.setText(String.valueOf(prop.getGestureDelta()));
                    }
                }
            } else if(msg.what == UPDATE_PARSER) {
                // Redraws both spinners' lists, then reselects the current device and parser,
                // falling back to the first entry when none is known.
                adapterMultitouchDevice.notifyDataSetChanged();
                adapterMultitouchParser.notifyDataSetChanged();
                // indexOf runs against the same detected list the device adapter wraps, keeping
                // the selection in step with the redrawn entries.
                if(TouchParserContext.getDetectedMultitouchDevice() != null) {
                    spinnerMultitouchDevice.setSelection(TouchParserContext.getDetectedDevices().indexOf(TouchParserContext.getDetectedMultitouchDevice()));
                } else {
                    spinnerMultitouchDevice.setSelection(0);
                }
                if(TouchParserContext.getParserName() != null) {
                    spinnerMultitouchParser.setSelection(multitouchParserList.indexOf(TouchParserContext.getParserName()));
                } else {
                    spinnerMultitouchParser.setSelection(0);
                }
            }
        }
    }

    /**
     * Static so the static update methods can reach it without a fragment reference; it holds only
     * the handler of the fragment that last ran onActivityCreated, and is null before that and
     * after onDestroy.
     */
    private static StatusChangeHandler statusChangeHandler;
    
    /**
     * Callable from any thread because it only queues a message, taken from the shared Message
     * pool by obtainMessage, for the handler to process on the main thread; does nothing while no
     * handler exists.
     */
    public static void updateCalibration() {
        if (statusChangeHandler != null) {
            Message msg = statusChangeHandler.obtainMessage(StatusChangeHandler.BORDER_CALIBRATION);
            statusChangeHandler.sendMessage(msg);
        }
    }

    /**
     * Same as updateCalibration but queues UPDATE_PARSER, which refreshes the device and parser
     * spinners.
     */
    public static void updateParser() {
        if (statusChangeHandler != null) {
            Message msg = statusChangeHandler.obtainMessage(StatusChangeHandler.UPDATE_PARSER);
            statusChangeHandler.sendMessage(msg);
        }
    }
}

/*
 * Builds the device setup screen, loading either the spen-mode layout or the standard one. It
 * reads current values from the shared PropertiesRepository into each preference. It registers
 * listeners that write each change back to the repository at once. The touch device and parser
 * choices are enabled only while the override switch is on. Calibration either opens a manual
 * dialog or resets to defaults, and then refreshes a "WxH" summary. The Apply menu item restarts
 * BackgroundService and leaves the screen; the values are already saved by then.
 */
package com.ralvaria.gc.view;

import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.SeekBar;

import com.ralvaria.gc.BackgroundService;
import com.ralvaria.gc.UIHandler;
import com.ralvaria.gc.calibration.CalibrationManager;
import com.ralvaria.gc.parser.EventParser;
import com.ralvaria.gc.parser.TouchParserContext;
import com.ralvaria.gc.util.IconResizer;
import com.ralvaria.gc.util.MessageContainer;
import com.ralvaria.gc.util.MessageKeyPreference;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gc.util.StringMessage;
import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.gclib.R;
import com.ralvaria.preference.SeekBarPreference;
import com.ralvaria.showcase.fragment.AbstractPreferenceFragmentWithHelp;
import com.ralvaria.showcase.target.PointTarget;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The android.preference classes used here are deprecated platform APIs.
 */
@SuppressWarnings("deprecation")
public class SetupPreferencesFragment extends AbstractPreferenceFragmentWithHelp {

    /**
     * These two actions are offered by the calibration preference. The listener compares the
     * chosen value by identity and never stores it.
     */
    private enum CalibrationActionEnum implements MessageContainer.MessageKey {
        MANUAL(R.string.pref_manual_calibration), DEFAULT(R.string.pref_default_calibration);

        private int messageKey = 0;

        private CalibrationActionEnum(int messageKey) {
            this.messageKey = messageKey;
        }

        @Override
        public int getMessageKey() {
            return messageKey;
        }
    }

    /**
     * The ordinal is the stored rotation offset, so DELTA_0..DELTA_270 map to 0..3. Reordering the
     * constants would change the meaning of values already stored.
     */
    private enum OrientationDeltaEnum implements MessageContainer.MessageKey {
        DELTA_0(R.string.OrientationDeltaEnum_DELTA_0), DELTA_90(R.string.OrientationDeltaEnum_DELTA_90), DELTA_180(
                R.string.OrientationDeltaEnum_DELTA_180), DELTA_270(R.string.OrientationDeltaEnum_DELTA_270);

        private int messageKey = 0;

        private OrientationDeltaEnum(int messageKey) {
            this.messageKey = messageKey;
        }

        @Override
        public int getMessageKey() {
            return messageKey;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preferences looked up below with a null check may be absent from the chosen layout.
        // keyBorderCalibration, keyBorderSize and keyGestureSizeAdjustment are used without a
        // check, so both layouts must define them.
        addPreferencesFromResource(VersionUtil.isSpenMode(getActivity()) ? R.xml.spen_setup_preferences
                : R.xml.setup_preferences);
        setHasOptionsMenu(true);
        // This is declared final so that every anonymous listener below can share the same
        // repository instance.
        final PropertiesRepository prop = PropertiesRepository.getInstance(getActivity());

        final SwitchPreference overrideDeviceDetection = (SwitchPreference) findPreference("keyOverrideDeviceDetection");

        if (overrideDeviceDetection != null) {
            overrideDeviceDetection.setChecked(prop.getOverrideMultitouchDevice());
            // Both dependent preferences are assumed to exist whenever the switch does. Their
            // enabled state is set to follow the stored switch value before any change.
            findPreference("keyTouchDevice").setEnabled(overrideDeviceDetection.isChecked());
            findPreference("keyTouchEventParser").setEnabled(overrideDeviceDetection.isChecked());
            overrideDeviceDetection.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    boolean value = ((Boolean) newValue).booleanValue();
                    findPreference("keyTouchDevice").setEnabled(value);
                    findPreference("keyTouchEventParser").setEnabled(value);
                    // The flag is written only when it really differs from the stored value.
                    if (value != prop.getOverrideMultitouchDevice()) {
                        prop.setOverrideMultitouchDevice(getActivity(), value);
                    }
                    // Turning the override off sets both stored names to null, so no earlier
                    // device or parser choice is kept.
                    if (!value) {
                        prop.setOverrideMultitouchDeviceName(getActivity(), null);
                        prop.setOverrideEventParserName(getActivity(), null);
                    }
                    return true;
                }
            });
        }

        MessageKeyPreference touchDevice = (MessageKeyPreference) findPreference("keyTouchDevice");
        if (touchDevice != null) {
            // The choices are the detected device names. The current value is set only when
            // detection found a multitouch device; otherwise the preference keeps its own default.
            touchDevice.setValues(StringMessage.from(TouchParserContext.getDetectedDevices()));
            if (TouchParserContext.getDetectedMultitouchDevice() != null) {
                touchDevice.setCurrentValue(TouchParserContext.getDetectedMultitouchDevice());
            }
            touchDevice.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The chosen value is stored by its string form as the override device name.
                    prop.setOverrideMultitouchDeviceName(getActivity(), newValue.toString());
                    return true;
                }
            });
        }

        MessageKeyPreference touchEventParser = (MessageKeyPreference) findPreference("keyTouchEventParser");
        if (touchEventParser != null) {
            // Spen mode offers only SPEN; otherwise every parser except SPEN is offered. The
            // Arrays.asList result is copied into an ArrayList because that list is fixed-size,
            // and remove would throw on it.
            List<EventParser.ParserEnum> values = null;
            if (VersionUtil.isSpenMode(getActivity())) {
                values = new ArrayList<EventParser.ParserEnum>();
                values.add(EventParser.ParserEnum.SPEN);
            } else {
                values = new ArrayList<EventParser.ParserEnum>(Arrays.asList(EventParser.ParserEnum.values()));
                values.remove(EventParser.ParserEnum.SPEN);
            }
            touchEventParser.setValues(values);
            if (TouchParserContext.getParserName() != null) {
                touchEventParser.setCurrentValue(TouchParserContext.getParserName());
            }
            touchEventParser.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The listener receives the enum constant itself, so the cast holds for any
                    // listed value.
                    prop.setOverrideEventParserName(getActivity(), (EventParser.ParserEnum) newValue);
                    return true;
                }
            });
        }

        final MessageKeyPreference calibration = (MessageKeyPreference) findPreference("keyBorderCalibration");
        // The summary shows the raw calibrated size; for example, a width of 1080 and a height of
        // 1920 give "1080x1920". The same string is rebuilt after every calibration action.
        calibration.setCurrentValue(prop.getCalibratedWidthRaw() + "x" + prop.getCalibratedHeightRaw());
        calibration.setValues(CalibrationActionEnum.values());
        calibration.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {

                // Identity comparison works because enum constants are singletons.
                if (newValue == CalibrationActionEnum.MANUAL) {
                    // The summary is built again when the dialog is dismissed, so it shows the
                    // width and height read after the dialog closes.
                    CalibrationManager.showCalibrationDialog(getActivity(), false, new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            calibration.setCurrentValue(prop.getCalibratedWidthRaw() + "x"
                                    + prop.getCalibratedHeightRaw());
                        }
                    });
                    calibration.setCurrentValue(prop.getCalibratedWidthRaw() + "x" + prop.getCalibratedHeightRaw());
                } else if (newValue == CalibrationActionEnum.DEFAULT) {
                    // Defaults come from the detected device name and its properties, not from any
                    // override name the user picked.
                    String name = TouchParserContext.getDetectedMultitouchDevice();
                    prop.resetCalibrationToDefault(getActivity(), name, false,
                            TouchParserContext.getDeviceProperties(name));
                    calibration.setCurrentValue(prop.getCalibratedWidthRaw() + "x" + prop.getCalibratedHeightRaw());
                }
                return true;
            }
        });

        final SeekBarPreference borderSize = (SeekBarPreference) findPreference("keyBorderSize");
        // The bar starts from the stored border delta in millimetres.
        borderSize.onSetInitialValue(false, prop.getBorderDeltaMM(getActivity()));
        borderSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The callback's progress argument is ignored and the preference value is read
                // instead. It is stored against the detected device name on every change, so a
                // single drag writes many times.
                prop.setBorderDeltaMM(getActivity(), TouchParserContext.getDetectedMultitouchDevice(), borderSize.getValue());
            }
        });

        final SeekBarPreference gestureSizeAdjustment = (SeekBarPreference) findPreference("keyGestureSizeAdjustment");
        gestureSizeAdjustment.onSetInitialValue(false, prop.getGestureSizeAdjustment());
        gestureSizeAdjustment.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // As with the border size, each progress change writes the preference's current
                // value straight to the repository.
                prop.setGestureSizeAdjustment(getActivity(), gestureSizeAdjustment.getValue());
            }
        });

        MessageKeyPreference orientation = (MessageKeyPreference) findPreference("keyDeviceOrientation");
        if (orientation != null) {
            // The stored offset is used as an index, so it must lie in 0..3. For example, a stored
            // 2 selects DELTA_180.
            orientation.setCurrentValue(OrientationDeltaEnum.values()[prop.getRotationOffset(getActivity())]);
            orientation.setValues(OrientationDeltaEnum.values());
            orientation.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The ordinal is saved; for example, choosing DELTA_270 stores 3.
                    prop.setRotationOffset(getActivity(), ((OrientationDeltaEnum) newValue).ordinal());
                    return true;
                }
            });
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // This requires the host activity to have an action bar. The up button and title are set
        // again on every start.
        getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        getActivity().getActionBar().setTitle(R.string.fragment_setup_preferences);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.setup_device_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Apply restarts BackgroundService, shows a toast and pops this fragment off the back
        // stack. Every item, Apply included, still falls through to super.
        if (item.getItemId() == R.id.action_apply) {
            BackgroundService.restart(getActivity());
            UIHandler.showToast(getActivity(), R.string.toast_applying_device_settings);
            getFragmentManager().popBackStack();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void initHelp() {
        // Spen mode shows help pages 4 and 5 only. Otherwise pages 1 to 6 are shown in order, with
        // page 3 anchored to a point at x = -48dp and y = 16dp converted to pixels.
        if (VersionUtil.isSpenMode(getActivity())) {
            addHelp(R.string.help_setup_title4, R.string.help_setup_message4);
            addHelp(R.string.help_setup_title5, R.string.help_setup_message5);
        } else {
            addHelp(R.string.help_setup_title1, R.string.help_setup_message1);
            addHelp(R.string.help_setup_title2, R.string.help_setup_message2);
            PointTarget target = new PointTarget(-IconResizer.convertDp2Px(getActivity(), 48),
                    IconResizer.convertDp2Px(getActivity(), 16));
            addHelp(R.string.help_setup_title3, R.string.help_setup_message3, target);
            addHelp(R.string.help_setup_title4, R.string.help_setup_message4);
            addHelp(R.string.help_setup_title5, R.string.help_setup_message5);
            addHelp(R.string.help_setup_title6, R.string.help_setup_message6);
        }
    }
}

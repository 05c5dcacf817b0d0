/*
 * Shows switches for a gesture's advanced options and writes each change straight onto a
 * CustomGesture object. onCreate picks that gesture: the one passed to the constructor, or else
 * the one held by the EditGestureFragment found under its class-name tag. It then loads one of two
 * preference XML files depending on S Pen mode. For each switch it sets the state from the gesture
 * and installs a listener that copies the new value back. The shown code changes only that object
 * and saves nothing itself. Help pages and action bar setup complete the screen.
 */
package com.ralvaria.gc.view;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.view.Menu;
import android.view.MenuInflater;

import com.ralvaria.gc.gesture.CustomGesture;
import com.ralvaria.gc.util.TriStateEnum;
import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.gclib.R;
import com.ralvaria.showcase.fragment.AbstractPreferenceFragmentWithHelp;

/**
 * Advanced preference fragment for gestures.
 */

public class GestureAdvancedPreferencesFragment extends AbstractPreferenceFragmentWithHelp {

    /**
     * The gesture data.
     */
    private CustomGesture gestureData;


    /**
     * Instantiates a new Gesture advanced preference fragment.
     */
    public GestureAdvancedPreferencesFragment() {
        // The framework recreates fragments through this constructor, so gestureData is still null
        // when onCreate runs.
        super();
    }

    /**
     * Instantiates a new Gesture advanced preference fragment.
     *
     * @param gesture gesture data
     */
    public GestureAdvancedPreferencesFragment(final CustomGesture gesture) {
        // onCreate reads gestureData right away. Only this constructor sets it; after recreation
        // through the no-argument one, onCreate takes the editor's working copy.
        super();
        gestureData = gesture;
    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (gestureData == null) {
            // When gestureData is null, an EditGestureFragment must already be registered under
            // its class name. Otherwise the lookup returns null and getGestureData throws
            // NullPointerException.
            gestureData = ((EditGestureFragment) getFragmentManager().findFragmentByTag(
                    EditGestureFragment.class.getName())).getGestureData();
        }

        // In S Pen mode the keySpenButton switch is also looked up below, so only the S Pen XML
        // has to define it.
        addPreferencesFromResource(VersionUtil.isSpenMode(getActivity()) ? R.xml.spen_gesture_advanced_preferences : R.xml.gesture_advanced_preferences);

        final SwitchPreference switchKeyboard = (SwitchPreference) findPreference("keyOnKeyboardEnabled");

        // Each switch starts from the gesture's own value, matching the listeners, which write
        // back to the gesture rather than to stored preferences.
        switchKeyboard.setChecked(gestureData.isActiveOnKeyboard());

        switchKeyboard.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(final Preference preference, final Object newValue) {
                // newValue carries the switch's new checked state as a Boolean.
                final boolean isChecked = (Boolean) newValue;
                // The keyboard and suspension options take a TriStateEnum built from the boolean.
                // The lock screen, release, toast and touch-event options take the plain boolean.
                gestureData.setActiveOnKeyboard(TriStateEnum.valueOf(Boolean.valueOf(isChecked)));
                // Returning true lets the switch keep its new state.
                return true;
            }
        });

        final SwitchPreference switchLockscreen = (SwitchPreference) findPreference("keyOnLockScreenEnabled");

        switchLockscreen.setChecked(gestureData.isActiveOnLockScreen());

        switchLockscreen.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(final Preference preference, final Object newValue) {
                final boolean isChecked = (Boolean) newValue;
                gestureData.setActiveOnLockScreen(isChecked);
                return true;
            }
        });

        final SwitchPreference switchIgnoreSuspension = (SwitchPreference) findPreference("keyIgnoreSuspension");

        switchIgnoreSuspension.setChecked(gestureData.isActiveOnSuspension());

        switchIgnoreSuspension.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(final Preference preference, final Object newValue) {
                final boolean isChecked = (Boolean) newValue;
                gestureData.setActiveOnSuspension(TriStateEnum.valueOf(Boolean.valueOf(isChecked)));
                return true;
            }
        });

        if (VersionUtil.isSpenMode(getActivity())) {
            final SwitchPreference switchSpenButton = (SwitchPreference) findPreference("keySpenButton");

            // Any metastate above zero counts as the S Pen button being required
            switchSpenButton.setChecked(gestureData.getMetastate() > 0);

            switchSpenButton.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(final Preference preference, final Object newValue) {
                    final boolean isChecked = (Boolean) newValue;
                    // On maps to metastate 1 and off to 0. A stored metastate of, say, 3 shows as
                    // on, and is replaced by 0 or 1 on the next toggle.
                    int metaState = 0;

                    if (isChecked) {
                        metaState = 1;
                    }

                    gestureData.setMetastate(metaState);
                    return true;
                }
            });
        }


        final SwitchPreference switchExecuteOnRelease = (SwitchPreference) findPreference("keyExecuteOnRelease");

        switchExecuteOnRelease.setChecked(gestureData.isExecuteOnRelease());

        switchExecuteOnRelease.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(final Preference preference, final Object newValue) {
                final boolean isChecked = (Boolean) newValue;
                gestureData.setExecuteOnRelease(isChecked);
                return true;
            }
        });

        final SwitchPreference showToastPreference = (SwitchPreference) findPreference("keyShowToast");

        showToastPreference.setChecked(gestureData.getShowToast());

        showToastPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(final Preference preference, final Object newValue) {
                final boolean isChecked = (Boolean) newValue;
                gestureData.setShowToast(isChecked);
                return true;
            }
        });


        final SwitchPreference consumeTouchEventPreference = (SwitchPreference) findPreference("keyConsumeTouchEvent");

        consumeTouchEventPreference.setChecked(gestureData.getConsumeTouchEvents());

        consumeTouchEventPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(final Preference preference, final Object newValue) {
                final boolean isChecked = (Boolean) newValue;
                gestureData.setConsumeTouchEvents(isChecked);
                return true;
            }
        });
    }


    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        // Adds the help menu items to the options menu before handing the menu to the superclass.
        inflater.inflate(R.menu.fragment_help_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    protected void initHelp() {
        // Three help pages are registered in order. The third page's message depends on S Pen
        // mode, like the preference XML.
        addHelp(R.string.help_advanced_gesture_options_title1, R.string.help_advanced_gesture_options_message1);
        addHelp(R.string.help_advanced_gesture_options_title2, R.string.help_advanced_gesture_options_message2);
        addHelp(R.string.help_advanced_gesture_options_title3, VersionUtil.isSpenMode(getActivity()) ? R.string.help_spen_advanced_gesture_options_message3 : R.string.help_advanced_gesture_options_message3);
    }


    @Override
    public void onStart() {
        super.onStart();
        // The action bar belongs to the activity, so the up arrow and title are set again each
        // time this fragment starts.
        getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        getActivity().getActionBar().setTitle(R.string.fragment_gesture_advanced);
    }


    @Override
    public void onResume() {
        super.onResume();
    }

}

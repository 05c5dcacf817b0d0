/*
 * Builds a settings screen from an XML preference resource and binds each entry to a value in the
 * shared PropertiesRepository. In onCreate each preference is looked up by key, shown with its
 * stored value, and given a listener that writes the user's change back through the repository.
 * List-style entries first get their enum choices through setValues. Two changes do more than
 * store a value: a new notification priority is followed by BackgroundService.updateIcon, and a
 * new theme relaunches GestureActivity in a fresh task. onStart sets up the action bar, and
 * initHelp supplies the help pages the base class shows.
 */
package com.ralvaria.gc.view;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.SeekBar;

import com.ralvaria.gc.BackgroundService;
import com.ralvaria.gc.gesture.ConsumeEventPointsEnum;
import com.ralvaria.gc.gesture.GestureToastTypeEnum;
import com.ralvaria.gc.service.NotificationPriorityEnum;
import com.ralvaria.gc.util.MessageKeyPreference;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gclib.R;
import com.ralvaria.preference.SeekBarPreference;
import com.ralvaria.showcase.fragment.AbstractPreferenceFragmentWithHelp;

public class SettingPreferencesFragment extends AbstractPreferenceFragmentWithHelp {
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The XML must be loaded before any findPreference call, because the lookups below return
        // null for keys that are not yet part of the screen.
        addPreferencesFromResource(R.xml.setting_preferences);
        // One repository instance is captured by every listener below, and each listener reads or
        // writes it when the change happens, not when it is registered.
        final PropertiesRepository prop = PropertiesRepository.getInstance(getActivity());
        
        MessageKeyPreference pref = (MessageKeyPreference) findPreference("keyServiceNotification");
        // The enum constants become the choices this entry offers, and the stored priority is then
        // shown as the selection.
        pref.setValues(NotificationPriorityEnum.values());
        pref.setCurrentValue(prop.getServiceNotificationPriority());
        pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // newValue is cast straight to NotificationPriorityEnum, so this entry must only
                // return one of the values passed to setValues.
                prop.setServiceNotificationPriority(getActivity(), (NotificationPriorityEnum)newValue);
                // The icon update is called only after the new priority has been stored.
                BackgroundService.updateIcon(getActivity());
                // Returning true lets the preference accept and keep the new value.
                return true;
            }
        });

        // Application theme
        pref = (MessageKeyPreference) findPreference("keyApplicationTheme");
        pref.setValues(ApplicationThemeEnum.values());
        pref.setCurrentValue(prop.getApplicationTheme());
        pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Enum constants are singletons, so != compares identity correctly; choosing the
                // current theme again stores nothing and does not restart.
                if (newValue != prop.getApplicationTheme()) {
                    prop.setApplicationTheme(getActivity(), (ApplicationThemeEnum) newValue);
                    // restart the activity in a fresh task so the new theme applies
                    Intent i = new Intent(getActivity(), GestureActivity.class);
                    // CLEAR_TASK only works together with NEW_TASK, and the pair finishes every
                    // activity in the current task, including the one hosting this fragment,
                    // before GestureActivity starts.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    // The relaunched GestureActivity receives a SETTINGS extra set to true.
                    i.putExtra("SETTINGS", true);
                    getActivity().startActivity(i);
                }
                return true;
            }
        });
        
        // Start on boot
        SwitchPreference switchPref = (SwitchPreference) findPreference("keyStartOnBoot");
        switchPref.setChecked(prop.getStartOnBoot());
        switchPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // A SwitchPreference reports its new state as a Boolean, which is unboxed here.
                boolean value = ((Boolean)newValue).booleanValue();
                // The value is only written when it differs from the stored one, so a repeated
                // state causes no write.
                if (value != prop.getStartOnBoot()) {
                    prop.setStartOnBoot(getActivity(), value);
                }
                return true;
            }
        });       
        
        
        // Per app settings
        Preference perAppPref = findPreference("keyPerAppSettings");
        // The handler casts the host to GestureActivity, so this fragment only works inside that
        // activity; any other host throws ClassCastException on click.
        perAppPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            
            @Override
            public boolean onPreferenceClick(Preference preference) {
                ((GestureActivity)getActivity()).perAppSettings();
                return true;
            }
        });
        
        // Gesture toast
        pref = (MessageKeyPreference) findPreference("keyGestureToast");
        pref.setValues(GestureToastTypeEnum.values());
        pref.setCurrentValue(prop.getGestureToastType());
        pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                prop.setGestureToastType(getActivity(), (GestureToastTypeEnum)newValue);
                return true;
            }
        });
        
        
        // Gesture vibrate strength
        SeekBarPreference seekPref = (SeekBarPreference) findPreference("keyGestureVibrate");
        // Passing false means the seek bar is seeded from the value given here, the stored
        // vibration strength, rather than from a persisted default.
        seekPref.onSetInitialValue(false, prop.getGestureVibrationStrength());
        seekPref.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                
                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
                
                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }
                
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Each progress step is written at once, whatever fromUser says; dragging from
                    // 0 to 50 can cause up to 50 writes.
                    prop.setGestureVibrationStrength(getActivity(), progress);
                }
            });
        
        // Border vibrate strength
        seekPref = (SeekBarPreference) findPreference("keyBorderVibrate");
        seekPref.onSetInitialValue(false, prop.getBorderVibrationStrength());
        seekPref.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same pattern as the gesture strength: each progress change is stored at once.
                prop.setBorderVibrationStrength(getActivity(), progress);
            }
        });
        
        // Consume trigger
        switchPref = (SwitchPreference) findPreference("keyConsumeTrigger");
        // Unlike the other getters here, this one needs the activity as an argument.
        switchPref.setChecked(prop.getConsumeTriggerTouchEvents(getActivity()));
        switchPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean value = ((Boolean)newValue).booleanValue();
                // As with start on boot, a write only happens when the state really changes.
                if (value != prop.getConsumeTriggerTouchEvents(getActivity())) {
                    prop.setConsumeTriggerTouchEvents(getActivity(), value);
                }
                return true;
            }
        });

        // Consume multitouch events
        switchPref = (SwitchPreference) findPreference("keyConsumeMultitouch");
        switchPref.setChecked(prop.getConsumeTouchEvents());
        switchPref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean value = ((Boolean)newValue).booleanValue();
                if (value != prop.getConsumeTouchEvents()) {
                    prop.setConsumeTouchEvents(getActivity(), value);
                }
                return true;
            }
        });       
        
        // Consume multitouch event points
        pref = (MessageKeyPreference) findPreference("keyConsumeMultitouchPoints");
        // The choices are the ConsumeEventPointsEnum constants, and the stored value is shown as
        // the selection.
        pref.setValues(ConsumeEventPointsEnum.values());
        pref.setCurrentValue(prop.getConsumeEventsPoints());
        pref.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                prop.setConsumeEventsPoints(getActivity(), (ConsumeEventPointsEnum)newValue);
                return true;
            }
        });
    }
    
    @Override
    public void onStart() {
        super.onStart();
        // The up arrow and the title are set each time the fragment starts, so they return after
        // another screen has changed the action bar.
        getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
        getActivity().getActionBar().setTitle(R.string.fragment_setting_preferences);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The help menu items are added before the menu is passed on to the base class.
        inflater.inflate(R.menu.fragment_help_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
    
    /**
     * Five title and message pairs are registered, in the order listed here.
     */
    @Override
    protected void initHelp() {
        addHelp(R.string.help_settings_title1, R.string.help_settings_message1);
        addHelp(R.string.help_settings_title2, R.string.help_settings_message2);
        addHelp(R.string.help_settings_title3, R.string.help_settings_message3);
        addHelp(R.string.help_settings_title4, R.string.help_settings_message4);
        addHelp(R.string.help_settings_title5, R.string.help_settings_message5);
    }   
}

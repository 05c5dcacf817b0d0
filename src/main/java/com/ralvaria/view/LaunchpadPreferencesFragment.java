/*
 * Preference screen that edits the properties of one Launch, which it gets from the listener. Each
 * entry is loaded from the launch. When the user changes an entry, the new value is written back
 * into the same launch object and the listener's onChange is called with it. The slider entries
 * notify on each progress change, the label switch only when its value actually differs, position
 * on each selection, and the two colour entries only when OK is pressed in the picker dialog. The
 * items entry opens the folder manager in the same container, on the back stack, and passes it the
 * same listener.
 */
package com.ralvaria.view;

import android.app.AlertDialog;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.SeekBar;

import com.ralvaria.folder.FolderManagerFragment;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchPropertiesListener;
import com.ralvaria.gc.launch.LaunchPropertyKey;
import com.ralvaria.gc.launchpad.LaunchpadTypeEnum;
import com.ralvaria.gc.util.MessageKeyPreference;
import com.ralvaria.launchpad.R;
import com.ralvaria.preference.SeekBarPreference;
import com.ralvaria.showcase.fragment.AbstractPreferenceFragmentWithHelp;
import com.ralvaria.slf.SLF;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.OpacityBar;
import com.larswerkman.holocolorpicker.SaturationBar;
import com.larswerkman.holocolorpicker.ValueBar;

public class LaunchpadPreferencesFragment extends AbstractPreferenceFragmentWithHelp {
	/**
	 * Gives the launch being edited and receives every change. It is null on a fragment the system
	 * restored, unless the activity sets it again.
	 */
	private LaunchPropertiesListener launchPropertiesListener;
	/**
	 * Must be called before onCreate, which reads the listener at once. LaunchpadSettingsActivity
	 * sets it again on a fragment that the system restores.
	 */
	public void setLaunchPropertiesListener(LaunchPropertiesListener launchPropertiesListener) {
		this.launchPropertiesListener = launchPropertiesListener;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		
		// Restored by the system with no listener, so with no launch to edit: back to the screen
		// before, or out of the activity.
		if (launchPropertiesListener == null) {
			if (getFragmentManager().getBackStackEntryCount() > 0) {
				getFragmentManager().popBackStack();
			} else {
				getActivity().finish();
			}
			// Returns before addPreferencesFromResource, so a fragment without a listener inflates
			// no preferences.
			return;
		}
		// This one Launch is captured by every handler below, which change it in place before each
		// onChange.
		final Launch launch = launchPropertiesListener.getLaunch();
		addPreferencesFromResource(R.xml.launchpad_preferences);
		
		final SeekBarPreference pref = (SeekBarPreference) findPreference("keyRecentTaskCount");
		// Starts the slider at the launch's stored recent count.
		pref.onSetInitialValue(false, launch.getProperty(LaunchPropertyKey.LP_RECENT_COUNT));
		pref.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Stores the preference's value rather than the progress argument, and ignores
				// fromUser, so each step of a drag and any change made in code both reach the
				// listener.
				launch.setProperty(LaunchPropertyKey.LP_RECENT_COUNT, pref.getValue());
				launchPropertiesListener.onChange(launch);
			}
		});

        final Preference itemsPreference = findPreference("keyItems");
        itemsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                FragmentTransaction fragmentTransaction = getFragmentManager()
                        .beginTransaction();
                FolderManagerFragment folderManagerFragment = new FolderManagerFragment();
                // Folder edits go to the same owner as the edits made on this screen.
                folderManagerFragment.setLaunchPropertiesListener(launchPropertiesListener);

                //Add the fragment in the container
                fragmentTransaction.replace(R.id.container, folderManagerFragment,FolderManagerFragment.class.getName());
                // With the back-stack entry, back and the home button in LaunchpadSettingsActivity
                // pop the stack and return here instead of closing the activity.
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                return true;
            }
        });

		final SwitchPreference showLabelPreference = (SwitchPreference) findPreference("keyShowLabel");
		showLabelPreference.setChecked(launch.getProperty(LaunchPropertyKey.LP_SHOW_LABELS));
		showLabelPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The switch passes its new state as a Boolean. Returning true below lets the
				// switch keep that state.
				boolean show = (Boolean) newValue;
				// Skips the write and the onChange call when the chosen value equals the stored
				// one.
				if (show != launch.getProperty(LaunchPropertyKey.LP_SHOW_LABELS)) {
					launch.setProperty(LaunchPropertyKey.LP_SHOW_LABELS, show);
					launchPropertiesListener.onChange(launch);
				}
				return true;
			}
		});
		
		final MessageKeyPreference positionPreference = (MessageKeyPreference) findPreference("keyPosition");
		// Offers every LaunchpadTypeEnum constant as a choice and marks the launch's current
		// position.
		positionPreference.setValues(LaunchpadTypeEnum.values());
		positionPreference.setCurrentValue(launch.getProperty(LaunchPropertyKey.POSITION));
		positionPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			@Override
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				// The cast requires that the preference passes the chosen LaunchpadTypeEnum
				// constant as newValue.
				launch.setProperty(LaunchPropertyKey.POSITION, (LaunchpadTypeEnum) newValue);
				launchPropertiesListener.onChange(launch);
				return true;
			}
		});
		
		final SeekBarPreference widthPreference = (SeekBarPreference) findPreference("keyLaunchpadWidth");
		// Same pattern as the recent count: start from the launch's stored value, then write back
		// and notify on every progress change.
		widthPreference.onSetInitialValue(false, launch.getProperty(LaunchPropertyKey.LP_WIDTH));
		widthPreference.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				launch.setProperty(LaunchPropertyKey.LP_WIDTH, widthPreference.getValue());
				launchPropertiesListener.onChange(launch);
				
			}
		});
		
		final SeekBarPreference heightPreference = (SeekBarPreference) findPreference("keyLaunchpadHeight");
		// Height follows the same load, write and notify steps as width.
		heightPreference.onSetInitialValue(false, launch.getProperty(LaunchPropertyKey.LP_HEIGHT));
		heightPreference.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				launch.setProperty(LaunchPropertyKey.LP_HEIGHT, heightPreference.getValue());
				launchPropertiesListener.onChange(launch);
				
			}
		});
		
		final SeekBarPreference iconSizePreference = (SeekBarPreference) findPreference("keyIconSize");
		// Icon size follows the same load, write and notify steps as the other sliders.
		iconSizePreference.onSetInitialValue(false, launch.getProperty(LaunchPropertyKey.ICON_SIZE));
		iconSizePreference.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				launch.setProperty(LaunchPropertyKey.ICON_SIZE, iconSizePreference.getValue());
				launchPropertiesListener.onChange(launch);
				
			}
		});
		
		// Both colour entries share one dialog and differ only in the property key it edits.
		final Preference labelColorPreference = findPreference("keyLabelColor");
		labelColorPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				showColorPickerDialog(launch, LaunchPropertyKey.LP_LABEL_COLOR);
				return true;
			}
		});
		
		final Preference backgroundPreference = findPreference("keyBackground");
		backgroundPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				showColorPickerDialog(launch, LaunchPropertyKey.LP_BACKGROUND);
				return true;
			}
		});
		
	}

	@Override
	public void onStart() {
		super.onStart();
		// Runs on every start, not only on creation, so the up arrow and title are set again when
		// this screen comes back from the back stack.
		getActivity().getActionBar().setDisplayHomeAsUpEnabled(true);
		getActivity().getActionBar().setTitle(R.string.fragment_launchpad_preferences);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	
		inflater.inflate(R.menu.fragment_help_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	protected void initHelp() {
		// Registers one help page, as a title and message resource pair.
		addHelp(R.string.help_launchpad_preferences_title1, R.string.help_launchpad_preferences_message1);

	}
	/**
	 * Builds a colour dialog for one Integer property of the launch. The launch is changed and the
	 * listener told only when OK is pressed. Cancel leaves the launch as it was.
	 */
	private void showColorPickerDialog(final Launch launch, final LaunchPropertyKey<Integer> key) {
		final AlertDialog.Builder b = new AlertDialog.Builder(getActivity());
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		final View view = inflater.inflate(R.layout.color_dialog_layout, null);

		final ColorPicker picker = (ColorPicker) view.findViewById(R.id.picker);
		final OpacityBar opacitybar = (OpacityBar) view.findViewById(R.id.opacitybar);
		final SaturationBar saturationbar = (SaturationBar) view.findViewById(R.id.saturationbar);
		final ValueBar valuebar = (ValueBar) view.findViewById(R.id.valuebar);
		// Linking the bars to the picker lets them change its value, saturation and opacity.
		picker.addValueBar(valuebar);
		picker.addSaturationBar(saturationbar);
		picker.addOpacityBar(opacitybar);
		final Integer color = launch.getProperty(key);
		// When the property has no colour, the picker keeps its own starting colour.
		if (color != null) {
			// Setting both the old and the new centre colour to the stored colour makes both
			// halves of the centre match until the user picks another colour.
			picker.setOldCenterColor(color);
			picker.setNewCenterColor(color);
			picker.setColor(color);
		}

		picker.setOnColorChangedListener(new ColorPicker.OnColorChangedListener() {
			@Override
			public void onColorChanged(int color) {
			
			}
		});

		// set title
		b.setTitle(getString(R.string.launchpad_select_color));
		b.setView(view);
		
		b.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				SLF.d("Color :" + picker.getColor());
				picker.setOldCenterColor(picker.getColor());
				// Stores the picker's current colour under the given key, then notifies the
				// listener with the same launch.
				launch.setProperty(key, picker.getColor());
				launchPropertiesListener.onChange(launch);
			}
		});
		b.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		
		b.create().show();
	}
}

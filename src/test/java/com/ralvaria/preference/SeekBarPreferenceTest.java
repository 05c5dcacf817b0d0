package com.ralvaria.preference;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.ralvaria.gc.view.GestureActivity;
import com.ralvaria.gc.view.SetupPreferencesFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SeekBarPreferenceTest {

	@Test
	public void setupScreenSavesGestureSizeWithItsNegativeMin() {
		// The DEVICE_SETUP extra makes the activity show the setup preferences fragment.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), GestureActivity.class).putExtra("DEVICE_SETUP", true);
		// Only create() is run. The fragment has to be findable by its class-name tag at that
		// point.
		GestureActivity activity = Robolectric.buildActivity(GestureActivity.class, intent).create().get();
		PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager()
				.findFragmentByTag(SetupPreferencesFragment.class.getName());
		SeekBarPreference pref = (SeekBarPreference) fragment.findPreference("keyGestureSizeAdjustment");

		// Binding a view puts the preference's seek bar into it; min is -10, so progress 3 is -7.
		View row = pref.getView(null, null);
		// The seek bar is the first child of the container.
		SeekBar seekBar = (SeekBar) ((ViewGroup) row.findViewById(R.id.seekBarPrefBarContainer)).getChildAt(0);
		seekBar.setProgress(3);

		// Stored under "gestureSizeAdjustment", not the preference key, with the min applied: 3 +
		// (-10) = -7. The default 0 makes a missing save fail.
		assertEquals(-7, activity.getSharedPreferences("GestureControl", Context.MODE_PRIVATE).getInt("gestureSizeAdjustment", 0));
	}
}

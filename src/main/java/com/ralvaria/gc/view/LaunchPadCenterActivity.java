/*
 * Sets up the centre launchpad by reading both its vertical and horizontal position from the
 * stored properties, merging their gravity flags, and passing them with the centre layouts and
 * border to the shared base setup.
 */
package com.ralvaria.gc.view;

import android.os.Bundle;

import com.ralvaria.gc.launchpad.LaunchpadTypeEnum;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gclib.R;
import com.ralvaria.slf.SLF;

public class LaunchPadCenterActivity extends AbstractLaunchPadActivity {

	public LaunchPadCenterActivity() {
		super(LaunchpadTypeEnum.CENTER);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		SLF.init(this);
		SLF.v("LaunchPadActivity onCreate");

		PropertiesRepository propertiesRepository = PropertiesRepository
				.getInstance(this);
		
		// Both values are Gravity bit flags, so OR-ing them keeps one vertical and one horizontal
		// setting.
		int gravity = propertiesRepository.getLaunchpadVerticalPosition(this, getType()).getGravity();
		gravity |= propertiesRepository.getLaunchpadHorizontalPosition(this, getType()).getGravity();
		
		super.onCreate(savedInstanceState, R.layout.launch_pad_center_activity, R.layout.launch_pad_row,
				gravity, R.drawable.lp_center_border);
	}
}

/*
 * Sets up the left launchpad. Only its vertical position is read from the properties, and the
 * horizontal side is always pinned to the left edge before the shared base setup builds rows
 * inside the left border.
 */
package com.ralvaria.gc.view;

import android.os.Bundle;
import android.view.Gravity;

import com.ralvaria.gc.launchpad.LaunchpadTypeEnum;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gclib.R;
import com.ralvaria.slf.SLF;

public class LaunchPadLeftActivity extends AbstractLaunchPadActivity {

	public LaunchPadLeftActivity() {
		super(LaunchpadTypeEnum.LEFT);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		SLF.init(this);
		SLF.v("LaunchPadActivity onCreate");

		PropertiesRepository propertiesRepository = PropertiesRepository
				.getInstance(this);
		
		int gravity = propertiesRepository.getLaunchpadVerticalPosition(this, getType()).getGravity();
		// The OR adds the fixed horizontal flag to the stored vertical one.
		gravity |= Gravity.LEFT;
		
		super.onCreate(savedInstanceState, R.layout.launch_pad_left_activity, R.layout.launch_pad_row,
				gravity, R.drawable.lp_left_border);
	}
}

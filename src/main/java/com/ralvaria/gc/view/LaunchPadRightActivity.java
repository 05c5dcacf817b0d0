/*
 * Sets up the right launchpad. Only its vertical position is read from the properties, and the
 * horizontal side is always pinned to the right edge before the shared base setup builds rows
 * inside the right border.
 */
package com.ralvaria.gc.view;

import android.os.Bundle;
import android.view.Gravity;

import com.ralvaria.gc.launchpad.LaunchpadTypeEnum;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gclib.R;
import com.ralvaria.slf.SLF;

public class LaunchPadRightActivity extends AbstractLaunchPadActivity {

	public LaunchPadRightActivity() {
		super(LaunchpadTypeEnum.RIGHT);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		SLF.init(this);
		SLF.v("LaunchPadActivity onCreate");

		PropertiesRepository propertiesRepository = PropertiesRepository
				.getInstance(this);
		
		int gravity = propertiesRepository.getLaunchpadVerticalPosition(this, getType()).getGravity();
		// Pinning to the right edge means no stored horizontal position is read for this
		// launchpad.
		gravity |= Gravity.RIGHT;
		
		super.onCreate(savedInstanceState, R.layout.launch_pad_right_activity, R.layout.launch_pad_row,
				gravity, R.drawable.lp_right_border);
	}
}

/*
 * Launch pad shown at the bottom edge: it passes the BOTTOM type to the base class, and in
 * onCreate hands it the bottom layouts, the border drawable and a gravity built from BOTTOM and
 * the configured horizontal position.
 */
package com.ralvaria.gc.view;

import android.os.Bundle;
import android.view.Gravity;

import com.ralvaria.gc.launchpad.LaunchpadTypeEnum;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gclib.R;
import com.ralvaria.slf.SLF;

public class LaunchPadBottomActivity extends AbstractLaunchPadActivity {

	public LaunchPadBottomActivity() {
		super(LaunchpadTypeEnum.BOTTOM);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Logging is initialised before the first log call.
		SLF.init(this);
		SLF.v("LaunchPadActivity onCreate");
		PropertiesRepository prop = PropertiesRepository.getInstance(this);
		super.onCreate(savedInstanceState, R.layout.launch_pad_bottom_activity,
				R.layout.launch_pad_col,
				Gravity.BOTTOM
						| prop.getLaunchpadHorizontalPosition(this, getType()).getGravity(),
				R.drawable.lp_bottom_border);
	}
}

/*
 * Sets up the top launchpad, whose horizontal position comes from the properties and whose
 * vertical side is pinned to the top edge. Unlike the side launchpads, it passes the column item
 * layout rather than the row one.
 */
package com.ralvaria.gc.view;

import android.os.Bundle;
import android.view.Gravity;

import com.ralvaria.gc.launchpad.LaunchpadTypeEnum;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gclib.R;
import com.ralvaria.slf.SLF;

public class LaunchPadTopActivity extends AbstractLaunchPadActivity {

	public LaunchPadTopActivity() {
		super(LaunchpadTypeEnum.TOP);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		SLF.init(this);
		SLF.v("LaunchPadActivity onCreate");

		PropertiesRepository propertiesRepository = PropertiesRepository
				.getInstance(this);
		
		// Horizontal is the free axis here, the reverse of the left and right launchpads.
		int gravity = propertiesRepository.getLaunchpadHorizontalPosition(this, getType()).getGravity();
		gravity |= Gravity.TOP;
		
		super.onCreate(savedInstanceState, R.layout.launch_pad_top_activity, R.layout.launch_pad_col, 
				gravity, R.drawable.lp_top_border);
	}
}

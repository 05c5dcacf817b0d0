/*
 * Fixed scale factors for launchpad items, rising from 0.75 for SMALL through 1 for NORMAL to 3
 * for XXLARGE.
 */
package com.ralvaria.gc.view;

import android.util.DisplayMetrics;

public enum LaunchpadItemSizeEnum {
	SMALL(0.75F), NORMAL(1), LARGE(1.5F), XLARGE(2), XXLARGE(3);
	
	private float multiplier;
	
	private LaunchpadItemSizeEnum(float multiplier) {
		this.multiplier = multiplier;
	}
	
	public float getMultiplier(DisplayMetrics displayMetrics) {
	    return multiplier;
		
	}
}

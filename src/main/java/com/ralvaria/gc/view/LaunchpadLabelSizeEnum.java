/*
 * Fixed label size values for launchpad items, rising from 0 for NONE through 0.08 for NORMAL to
 * 0.15 for XXLARGE.
 */
package com.ralvaria.gc.view;

import android.util.DisplayMetrics;

public enum LaunchpadLabelSizeEnum {
	NONE(0), XSMALL(0.05F), SMALL(0.07F), NORMAL(0.08F), LARGE(0.1F), XLARGE(0.12F), XXLARGE(0.15F);

	private float size;

	private LaunchpadLabelSizeEnum(float size) {
		this.size = size;
	}

	public float getSize(DisplayMetrics displayMetrics) {
		return size;

	}
}

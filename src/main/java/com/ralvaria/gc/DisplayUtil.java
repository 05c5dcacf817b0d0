package com.ralvaria.gc;

import android.graphics.Point;
import android.view.Display;

/**
 * The real size of a display in pixels, system bars included, in its current rotation.
 */
public class DisplayUtil {

	public static int getWidth(Display display) {
		return getRealSize(display).x;
	}

	public static int getHeight(Display display) {
		return getRealSize(display).y;
	}

	/**
	 * Each getter queries the display afresh, so separate width and height calls can fall on
	 * either side of a rotation.
	 */
	private static Point getRealSize(Display display) {
		Point size = new Point();
		display.getRealSize(size);
		return size;
	}
}

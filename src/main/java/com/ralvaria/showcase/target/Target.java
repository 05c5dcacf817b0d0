package com.ralvaria.showcase.target;

import android.graphics.Point;

/**
 * Defines an interface for a target to be targeted
 *
 */
public interface Target {

	/**
	 * Returns the target point
	 *
	 * @return the target point
     */
	public Point getPoint();
}

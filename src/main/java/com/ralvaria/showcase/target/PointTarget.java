package com.ralvaria.showcase.target;

import android.graphics.Point;

/**
 * This type represents a static point target that's defined at runtime. It is
 * set to be at a static position on the screen.
 *
 */
public class PointTarget implements Target {

	private Point point;

	/**
	 * Given a Point, the target will be represented at that position
	 *
	 * @param point
     */
	public PointTarget(Point point) {
		// The given Point is kept by reference, so later changes to that Point move this target.
		this.point = point;
	}

	/**
	 * Given x,y coordinate, target will be represented at that position
	 *
	 * @param x
	 * @param y
     */
	public PointTarget(int x, int y) {
		this.point = new Point(x, y);
	}

	@Override
	public Point getPoint() {
		return point;
	}
}

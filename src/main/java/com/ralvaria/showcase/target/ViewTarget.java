package com.ralvaria.showcase.target;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;

/**
 * Targets the centre of a view of an activity, as it is on the screen when the point is asked for.
 */
public class ViewTarget implements Target {

	private View view;

	public ViewTarget(int viewId, Activity activity) {
		this.view = activity.findViewById(viewId);
	}

	@Override
	public Point getPoint() {
		int[] location = new int[2];
		view.getLocationOnScreen(location);
		return new Point(location[0] + view.getWidth() / 2, location[1] + view.getHeight() / 2);
	}
}

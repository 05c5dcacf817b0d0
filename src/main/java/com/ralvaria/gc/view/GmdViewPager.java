/*
 * A ViewPager that reports any TouchListView as able to scroll, so drags that start on one are
 * left to that view instead of turning the page.
 */
package com.ralvaria.gc.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

public class GmdViewPager extends ViewPager {

	public GmdViewPager(Context context) {
		super(context);
	}

	public GmdViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		if (v instanceof TouchListView){
			return true;
		}
		return super.canScroll(v, checkV, dx, x, y);
	}
}

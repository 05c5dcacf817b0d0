package com.ralvaria.gc.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;

import com.ralvaria.gc.launchpad.LaunchpadTypeEnum;
import com.ralvaria.gc.setup.RootAvailableTask;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gclib.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchPadActivityTest {

	/** The bottom pad shows recent apps unless set otherwise; they come from the RemoteContext. */
	@Test
	public void recentAppsPadShowsTheRecentApps() {
		Application app = RuntimeEnvironment.getApplication();
		// Runnable::run runs the task on this thread; idle() then delivers what it posted, so root
		// is known before the pad is built.
		new RootAvailableTask(app, false, null).executeOnExecutor(Runnable::run);
		shadowOf(Looper.getMainLooper()).idle();
		PropertiesRepository.getInstance(app).setRecentAppsPad(app, LaunchpadTypeEnum.BOTTOM, true);

		Activity pad = Robolectric.buildActivity(LaunchPadBottomActivity.class).setup().get();

		// the stand-in's two recent tasks: settings and the calculator
		ViewGroup rows = (ViewGroup) pad.findViewById(R.id.launchPadLayout);
		// Items may be spread over several rows, so the children of every row's R.id.row are
		// summed.
		int items = 0;
		for (int i = 0; i < rows.getChildCount(); i++) {
			items += ((ViewGroup) rows.getChildAt(i).findViewById(R.id.row)).getChildCount();
		}
		assertEquals(2, items);
	}
}

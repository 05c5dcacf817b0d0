package com.ralvaria.gc.overlay;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.WindowManager;

import com.ralvaria.slf.SLF;

/**
 * Holds the S Pen mode overlay that shows the pen's path over every app. setContext adds it once,
 * shutdown removes it.
 */
public class PathViewManager {

	private static PathView pathView;

	private static WindowManager windowManager;

	public static void setContext(Context context) {

		// Only the first call adds the overlay. Later calls do nothing until shutdown clears
		// pathView.
		if (pathView != null) {

			return;
		}
		// The overlay outlives any activity, so it holds the application context.
		context = context.getApplicationContext();
		pathView = new PathView(context);
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Full screen, never focused or touched: the pen's input goes on to the app below.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
				PixelFormat.TRANSLUCENT);
		// A failed addView is only logged. pathView stays set, so setContext does not retry before
		// shutdown.
		try {

			windowManager.addView(pathView, params);
		} catch (Exception e) {

			SLF.e("PathViewManager", e);
		}
	}

	public static void shutdown() {

		if (pathView != null) {

			try {

				windowManager.removeView(pathView);
			} catch (Exception e) {

				SLF.e("PathViewManager", e);
			}
			// Cleared even when removeView failed, so the next setContext adds a new overlay.
			pathView = null;
		}
	}

	/**
	 * Null until setContext.
	 */
	public static PathView getPathView() {

		return pathView;
	}
}

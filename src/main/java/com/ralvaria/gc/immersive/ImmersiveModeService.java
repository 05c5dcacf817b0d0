/*
 * Keeps the navigation bar hidden by adding a 1x1 overlay window and setting sticky immersive
 * system UI flags on it. onStartCommand sets the shared static mode to NAV, builds and adds the
 * overlay on the first start and shows it again on later starts; onDestroy sets mode back to NONE
 * and removes the overlay. While the overlay holds key focus, a key press makes it drop focus,
 * re-inject the key through ProcessUtil.execKeyEvent 100 ms later, then take focus back and
 * reapply the flags. keyInProgress spans that cycle, and other code reads the mode through
 * getMode.
 */
package com.ralvaria.gc.immersive;

import android.annotation.TargetApi;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.ralvaria.gc.util.ProcessUtil;
import com.ralvaria.slf.SLF;

public class ImmersiveModeService extends Service {

	public enum ImmersiveModeEnum {
		NONE, NAV, FULL
	}

	/**
	 * Static so getMode can report it without a service instance: NONE before the first start and
	 * again after onDestroy.
	 */
	private static ImmersiveModeEnum mode = ImmersiveModeEnum.NONE;

	private View overlayView;
	/**
	 * Set when a key is taken and cleared at the end of the delayed runnable, so only one
	 * drop-focus/re-inject cycle runs at a time.
	 */
	private volatile boolean keyInProgress;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		mode = ImmersiveModeEnum.NAV;

		if (overlayView == null) {
			overlayView = new View(this);

			overlayView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
				@Override
				public void onSystemUiVisibilityChange(int visibility) {
					// Only while a key cycle is running is a visibility change answered by
					// reapplying the flags; outside a cycle it is left alone.
					if (keyInProgress) {
						overlayView.setSystemUiVisibility(getImmersiveFlag(mode));
					}
				}
			});

			overlayView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning false leaves every touch unconsumed.
					return false;
				}
			});

			overlayView.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, final int keyCode, KeyEvent event) {

					// A key arriving while a cycle is running is not re-injected, but it is still
					// consumed by the return below.
					if (overlayView != null && !keyInProgress) {
						keyInProgress = true;

						// Drop focus so the key can be re-injected to the underlying window
						SLF.d("Immersive: no focus");
						// Zero-size, non-focusable layout, so key focus can pass to the window
						// underneath before the key is injected again.
						WindowManager.LayoutParams params = new WindowManager.LayoutParams(0, 0, WindowManager.LayoutParams.TYPE_PRIORITY_PHONE,
								WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.RGBA_8888);
						final WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
						wm.updateViewLayout(overlayView, params);

						// new Handler() uses the current thread's looper; the runnable fires 100
						// ms after the layout update has been requested.
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								SLF.d("Immersive: key");
								ProcessUtil.execKeyEvent(ImmersiveModeService.this, keyCode, true);

								// The service stopped meanwhile and removed the overlay: there is no
								// focus to take back.
								if (overlayView == null) {
									return;
								}

								SLF.d("Immersive: focus");
								// Same layout as above minus FLAG_NOT_FOCUSABLE, so the overlay
								// can receive the next key.
								WindowManager.LayoutParams params = new WindowManager.LayoutParams(0, 0, WindowManager.LayoutParams.TYPE_PRIORITY_PHONE,
										WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.RGBA_8888);
								wm.updateViewLayout(overlayView, params);
								int flags = getImmersiveFlag(mode);
								overlayView.setSystemUiVisibility(flags);
								// Cleared last, so visibility changes up to this point still
								// restore the flags, and new keys start a cycle only after focus
								// is back.
								keyInProgress = false;
							}
						}, 100);
					}
					// Every key is consumed here; the underlying app only sees it through the
					// re-injection.
					return true;
				}
			});

			// true leaves out FLAG_NOT_FOCUSABLE so the overlay gets key events from the start.
			WindowManager.LayoutParams windowLayout = getWindowLayout(true);
			WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
			windowManager.addView(overlayView, windowLayout);

			int immersiveFlag = getImmersiveFlag(mode);
			overlayView.setSystemUiVisibility(immersiveFlag);

		} else {
			if (mode != ImmersiveModeEnum.NONE) {
				overlayView.setVisibility(View.VISIBLE);
				int immersiveFlag = getImmersiveFlag(mode);
				overlayView.setSystemUiVisibility(immersiveFlag);
			}
		}
		// START_STICKY asks the system to restart the service if its process is killed.
		return START_STICKY;
	}

	/**
	 * When focusable is false, FLAG_NOT_FOCUSABLE is added; otherwise the window can take key focus.
	 */
	private WindowManager.LayoutParams getWindowLayout(boolean focusable) {

		WindowManager.LayoutParams mParams = new WindowManager.LayoutParams();
		// A 1x1 window placed by the gravity below in the bottom-right corner.
		mParams.width = 1;
		mParams.height = 1;

		mParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		mParams.format = PixelFormat.TRANSLUCENT;
		// FLAG_NOT_TOUCHABLE lets touches pass through to the windows below.
		mParams.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE;
		if (!focusable) {
			mParams.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		}
		mParams.alpha = -3.0F;

		mParams.gravity = Gravity.BOTTOM | Gravity.RIGHT;

		return mParams;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started and stopped.
		return null;
	}

	@Override
	public void onDestroy() {
		try {
			// Set before removing the view so getMode reports NONE even if removal throws.
			mode = ImmersiveModeEnum.NONE;

			if (overlayView != null) {
				overlayView.setVisibility(View.INVISIBLE);
				((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(overlayView);
				// A pending key runnable checks this null to skip taking focus back.
				overlayView = null;
			}
		} catch (Exception e) {
			SLF.e("ImmersiveModeService.onDestroy", e);
		}
	}

	public static ImmersiveModeEnum getMode() {
		return mode;
	}

	// The same flags are used for every mode
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private int getImmersiveFlag(ImmersiveModeEnum mode) {
		return View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
	}
}

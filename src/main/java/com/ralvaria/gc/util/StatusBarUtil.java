/*
 * Adds and removes a 10×10 transparent, untouchable system-alert view in the top-right corner on
 * the main thread, setting the low-profile UI flag on it. hideBar and toggleBar post messages, and
 * each handled message flips whether the view is attached and records the time in
 * lastChangeTimeStamp. init must run first; until then both post calls do nothing.
 */
package com.ralvaria.gc.util;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

public class StatusBarUtil extends Handler {

	private static StatusBarUtil instance;
	private Context context;
	private boolean attached;
	private boolean locked;
	private static View rotationLockView;
	private static long lastChangeTimeStamp;

	private StatusBarUtil(Looper mainLooper) {
		super(mainLooper);
	}

	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public void handleMessage(Message msg) {
		// The target state is the opposite of the current one, so each message toggles: attached
		// means remove, detached means add.
		boolean isLocked = !locked;

		// Get a reference to WindowManager from system
		if (rotationLockView == null) {
			// Created once from the stored context and kept static, so the same view is added each
			// time.
			rotationLockView = new View(context);
		}
		WindowManager windowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);

		if (!isLocked) {
			if (attached) {
				windowManager.removeView(rotationLockView);
			}
			attached = false;
			locked = false;

		} else {

			// Create LayoutParams for the view within WindowManager
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
					WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
					WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
					PixelFormat.TRANSPARENT);

			lp.gravity = Gravity.TOP | Gravity.RIGHT;
			lp.width = 10;
			lp.height = 10;

			if (locked) {
				windowManager.updateViewLayout(rotationLockView, lp);

			} else {
				windowManager.addView(rotationLockView, lp);
				rotationLockView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
				attached = true;
				locked = true;
			}
		}
		lastChangeTimeStamp = System.currentTimeMillis();
	}

	private static void initInternal(Context context) {
		if (instance == null) {
			instance = new StatusBarUtil(context.getMainLooper());
			instance.setContext(context);
		}
	}

	public static void init(Context context) {
		initInternal(context);
	}

	public static long getLastChangeTimestamp() {
		return lastChangeTimeStamp;
	}

	public static synchronized void hideBar() {
		if (instance == null) {
			return;
		}
		Message msg = instance.obtainMessage();
		instance.sendMessage(msg);
	}

	public static void toggleBar() {
		if (instance == null) {
			return;
		}
		Message msg = instance.obtainMessage();
		// handleMessage does not read arg1, so this has the same effect as hideBar.
		msg.arg1 = 0;
		instance.sendMessage(msg);
	}
}

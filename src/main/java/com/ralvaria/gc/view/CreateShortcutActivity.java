package com.ralvaria.gc.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.WindowManager;

import com.ralvaria.gc.launchpad.LaunchpadSettingsDialogFragment;
import com.ralvaria.gc.util.ActivityResultReceiver;
import com.ralvaria.gclib.R;

/**
 * A bare activity that starts a shortcut intent for a result and passes that result to a receiver.
 */
public class CreateShortcutActivity extends Activity {
	static final String TAG = "GestureControl";

	/**
	 * These are static so createShortcut can hand them over before the activity exists. Each call
	 * replaces the values from the previous call.
	 */
	private static ActivityResultReceiver resultReceiver;
	private static Intent shortcutIntent;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		setContentView(R.layout.empty_layout);
		final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
			WindowManager.LayoutParams.WRAP_CONTENT,
			WindowManager.LayoutParams.WRAP_CONTENT,
			WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
			WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
			PixelFormat.TRANSLUCENT);
		// Only the flags of these params are applied to the window. The size, type and format are
		// not applied.
		getWindow().setFlags(params.flags, params.flags);

		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	public static void createShortcut(final Context context, final ActivityResultReceiver resultReceiver, final Intent shortcutIntent) {
		CreateShortcutActivity.resultReceiver = resultReceiver;
		CreateShortcutActivity.shortcutIntent = shortcutIntent;
		context.startActivity(new Intent(context, CreateShortcutActivity.class));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Nothing is started unless createShortcut has set an intent. It is started once, under the
		// receiver's id; the resume after the picker returns starts nothing.
		if (shortcutIntent != null) {
			startActivityForResult(shortcutIntent, resultReceiver.getActivityResultId());
			shortcutIntent = null;
		}
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picker has returned, with a shortcut or cancelled: this activity is done.
		finish();
		// A result is forwarded only if it carries data and its request code equals the receiver's
		// id.
		if (resultReceiver != null && requestCode == resultReceiver.getActivityResultId() && data != null) {
			if (resultReceiver != null) {
				resultReceiver.onActivityResult(requestCode, resultCode, data);

				// Refresh the launchpad list with the new shortcut
				LaunchpadSettingsDialogFragment.updateLaunchList();
			}
			return;
		}
	}
}

/*
 * Activity that shows the launch pad layout in a window given the not-touch-modal flag, so touches
 * outside the window reach the windows behind it. Each time it starts, it asks for low-profile
 * system bars on the launch pad list.
 */
package com.ralvaria.gc.view;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.ralvaria.gclib.R;
import com.ralvaria.slf.SLF;

public class TransparentActivity extends Activity {
  final static String TAG = "GestureControl";

  @Override
  public void onCreate(Bundle savedInstanceState) {
    setContentView(R.layout.launch_pad_activity);

    WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
        WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
        WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);

    // Passing the same value as both flags and mask turns on exactly those bits.
    getWindow().setFlags(params.flags, params.flags);

    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onStart() {
    SLF.v("LaunchPadActivity onStart");
    super.onStart();

    View view = findViewById(R.id.listViewLaunchPad);
    // Low-profile mode dims the system bars. It is set in onStart so it is applied again each time
    // the activity becomes visible.
    view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
  }
}

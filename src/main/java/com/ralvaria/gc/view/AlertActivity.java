/*
 * Shows one dialog selected by intent extras and has no UI of its own beyond an empty layout. With
 * a message extra it builds an alert whose title and message are string resource ids, offering
 * either buy and cancel buttons, or an OK button plus a setup button for the no-device message.
 * With an IME_ACTION extra instead, it opens the system keyboard picker. Every way of leaving the
 * message dialog except the setup button finishes the activity.
 */
package com.ralvaria.gc.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.gclib.R;

public class AlertActivity extends Activity {
    static final String TAG = "GestureControl";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.empty_layout);
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra("message")) {
            // message dialog
            int titleId = getIntent().getIntExtra("title", 0);
            // The extras carry string resource ids, not text; a missing title or buy extra
            // defaults to 0 or false.
            int messageId = getIntent().getIntExtra("message", 0);
            boolean canBuy = getIntent().getBooleanExtra("buy", false);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(titleId);
            builder.setMessage(messageId);
            builder.setIcon(VersionUtil.isSpenMode(this) ? R.drawable.ic_spen_launcher : R.drawable.ic_gc_launcher);
            if (canBuy) {
                builder.setPositiveButton("Buy with Google Play", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the store page given by VersionUtil in a new task and finishes
                        // this activity, so it does not remain underneath the store.
                        Intent intent = new Intent(Intent.ACTION_VIEW, VersionUtil.getBuyMarketUri(AlertActivity.this));
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        AlertActivity.this.startActivity(intent);
                        AlertActivity.this.finish();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AlertActivity.this.finish();
                    }
                });
            } else {
                // The setup button appears only for the no-device message; it starts
                // GestureActivity with DEVICE_SETUP set and, unlike the other buttons, does not
                // finish this activity.
                if (messageId == R.string.alert_message_no_device) {
                    builder.setPositiveButton(R.string.menu_item_setup, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(AlertActivity.this, GestureActivity.class);
                            intent.putExtra("DEVICE_SETUP", true);
                            AlertActivity.this.startActivity(intent);
                        }
                    });
                }
                builder.setNegativeButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        AlertActivity.this.finish();
                    }
                });
            }
            // Back or a tap outside closes the activity too, as the dialog's Cancel or OK does.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    AlertActivity.this.finish();
                }
            });
            builder.setCancelable(true);

            try {
                AlertDialog dialog = builder.create();
                dialog.show();
            } catch (Exception ex) {
            }
        } else if (getIntent().hasExtra("IME_ACTION")) {
            // display keyboard selector dialog
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // Only the system picker is shown in this branch; no dialog of this activity's own is
            // built.
            imm.showInputMethodPicker();
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
}

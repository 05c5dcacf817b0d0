/*
 * Lets the user pick an action-type launch in AddLaunchDialogFragment, then builds a shortcut
 * intent for it. The shortcut's target intent opens ActionActivity, with the launch serialized to
 * JSON. The intent also carries the launch's title and icon resource. The intent is returned as
 * the result only when the activity was started for ACTION_CREATE_SHORTCUT, and the activity
 * finishes in every case once a launch is chosen.
 */
package com.ralvaria.gc.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralvaria.gc.launch.AddLaunchDialogFragment;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gc.launch.OnAddLaunchResultListener;
import com.ralvaria.gclib.R;

import org.json.JSONException;

public class ShortcutActivity extends Activity {

    /**
     * This holds the dialog found by its tag or newly shown. It is configured the same way on
     * every onCreate.
     */
    private AddLaunchDialogFragment addLaunchDialogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shortcut);
        // After a rotation the restored dialog is kept, and gets its types and listener again.
        addLaunchDialogFragment = (AddLaunchDialogFragment) getFragmentManager().findFragmentByTag("addLaunchDialogFragment");
        if (addLaunchDialogFragment == null) {
            addLaunchDialogFragment = new AddLaunchDialogFragment();
            // The dialog is shown only when no restored instance exists, so a rotation does not
            // stack a second copy.
            addLaunchDialogFragment.show(getFragmentManager(), "addLaunchDialogFragment");
        }
        // One call: each call replaces the hidden types.
        addLaunchDialogFragment.hideLaunchType(LaunchTypeEnum.LAUNCHPAD, LaunchTypeEnum.SHORTCUT,
                LaunchTypeEnum.APPLICATION, LaunchTypeEnum.EMPTY);
        // The dialog opens on the ACTION type, which is the only type the hide call above leaves
        // visible.
        addLaunchDialogFragment.setLaunchType(LaunchTypeEnum.ACTION);
        addLaunchDialogFragment.setListener(new OnAddLaunchResultListener() {
            @Override
            public void onAddLaunchResult(Launch launch) {
                Context context = ShortcutActivity.this;

                Intent shortcutIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);

                Intent actionIntent = new Intent(ShortcutActivity.this, ActionActivity.class);
                // NEW_TASK together with CLEAR_TASK makes the shortcut start ActionActivity in a
                // fresh task that replaces any existing one.
                actionIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                try {
                    // The launch travels as a JSON string under "launch". If serialization fails,
                    // the extra is simply left out.
                    actionIntent.putExtra("launch", launch.toJson().toString());
                } catch (JSONException e) {
                }

                Intent.ShortcutIconResource icon = new Intent.ShortcutIconResource();
                icon.packageName = context.getPackageName();
                // The icon is passed by its full resource name, and getResourceName throws
                // NotFoundException for an unknown id.
                icon.resourceName = context.getResources().getResourceName(launch.getIconId());

                shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, actionIntent);
                shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, launch.getTitle(context));
                shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

                // The result is returned only for a create-shortcut request; any other start just
                // closes.
                if (ShortcutActivity.this.getIntent().getAction().equals(Intent.ACTION_CREATE_SHORTCUT) == true) {
                    ShortcutActivity.this.setResult(Activity.RESULT_OK, shortcutIntent);
                }
                ShortcutActivity.this.finish();
            }
        });

    }

}

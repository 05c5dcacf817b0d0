/*
 * Declares the callbacks that a list adapter gives a dialog: handling a tapped row, supplying the
 * title, and handling back with an AdapterManager.
 */
package com.ralvaria.gc.launch;

import android.app.DialogFragment;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;

public interface ClickableAdapter {
    void onItemClick(AdapterView<?> adapterView, View view, int position, long id);
    CharSequence getTitle(Context context);
    void onBack(DialogFragment dialog, AdapterManager adapterManager);
}

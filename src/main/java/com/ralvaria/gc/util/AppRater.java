package com.ralvaria.gc.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ralvaria.gclib.R;

/**
 * Asks the user to rate the app in the store.
 */
public class AppRater {

	/**
	 * "Rate" opens the app's store page and "No, thanks" stores "dontshowagain" in the editor;
	 * with a null editor nothing is stored.
	 */
	public static void showRateDialog(final Context context, final SharedPreferences.Editor editor) {
		// The title is formatted into both the dialog's title and its message.
		String title = VersionUtil.getAppTitle(context);
		new AlertDialog.Builder(context)
				.setTitle(context.getString(R.string.app_rater_title, title))
				.setMessage(context.getString(R.string.app_rater_message, title))
				.setPositiveButton(R.string.app_rater_rate, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Opens the package's market: page in whichever app handles that scheme.
						// Nothing is stored, so the dialog may be shown again.
						context.startActivity(new Intent(Intent.ACTION_VIEW, VersionUtil.getBuyMarketUri(context)));
					}
				})
				.setNeutralButton(R.string.app_rater_later, null)
				.setNegativeButton(R.string.app_rater_no_thanks, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (editor != null) {
							editor.putBoolean("dontshowagain", true);
							// commit writes at once, here on the UI thread.
							editor.commit();
						}
					}
				})
				.show();
	}
}

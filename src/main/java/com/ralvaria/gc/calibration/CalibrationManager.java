/*
 * Runs a two-step manual touch calibration through Android dialogs, with its settings held in the
 * shared PropertiesRepository. showCalibrationDialog shows an intro prompt. Its Start button
 * pauses gestures, turns on multitouch capture, resets the stored calibration and opens the dialog
 * built by startManualCalibration. That dialog stays up while touches are captured. Its Done
 * button saves the detected multitouch device and retitles the dialog with the calibrated size
 * through updateCalibration. Both of its buttons switch capture off and resume gestures before the
 * optional listener is told.
 */
package com.ralvaria.gc.calibration;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.ralvaria.gc.parser.TouchParserContext;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gclib.R;

public class CalibrationManager {

    /**
     * Last dialog shown by startManualCalibration, kept so updateCalibration can retitle it; it is
     * null until calibration has been started once.
     */
    private static AlertDialog dialog;

    /**
     * Creates and displays calibration dialog
     * 
     * @param context - Application context
     * @param listener - Called when calibration dialog is closed (with confirmation or cancel) 
     */
    public static void showCalibrationDialog(final Context context, boolean firstTime, final DialogInterface.OnDismissListener listener) {
        final PropertiesRepository prop = PropertiesRepository.getInstance(context);
        // Clears the forced-calibration flag as soon as the prompt is shown, whether or not the
        // user goes on to calibrate.
        PropertiesRepository.getInstance(context).setForceManualCalibration(context, false);
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle("Calibrate");
        dialog.setMessage(context.getString(R.string.calibration_help_first_time));
        dialog.setNegativeButton("Cancel", null);
        dialog.setPositiveButton("Start", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                prop.setPauseGestures(context, true); // disable gestures
                prop.setManualCalibrationStarted(context, true); // enable multitouch capture
                prop.resetManualCalibrationToZero(context);
                // start with counter = 0
                startManualCalibration(context, listener);
            }// /onClick
        });
        dialog.show();
    }// /method

    private static void startManualCalibration(final Context context, final DialogInterface.OnDismissListener listener) {
        final PropertiesRepository prop = PropertiesRepository.getInstance(context);
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle("Calibration");
        dialog.setMessage(context.getString(R.string.calibration_help));
        dialog.setPositiveButton("Done", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Capture is switched off before saving, so the saved values are the ones detected
                // when Done was pressed, and gestures resume only after the save.
                prop.setManualCalibrationStarted(context, false); // disable multitouch capture
                prop.saveManualCalibration(context, TouchParserContext.getDetectedMultitouchDevice());
                prop.setPauseGestures(context, false); // enable gestures
                // Reads the just-saved width and height back from the repository into the dialog
                // title.
                updateCalibration(context);
                if(listener != null) {
                    listener.onDismiss(dialog);
                }
            }// /onClick
        });// /onClick
        dialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                prop.setManualCalibrationStarted(context, false); // disable multitouch capture
                prop.setPauseGestures(context, false);
                if(listener != null) {
                    listener.onDismiss(dialog);
                }
            }// /onClick
        });// /listener
        // Forwards a cancel to the listener; setCancelable(false) below keeps the back key from
        // triggering it.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if(dialogInterface != null && listener != null) {
                    listener.onDismiss(dialogInterface);
                }
            }// /onCancel
        });// /cancel
        dialog.setCancelable(false); // don't cancel with back key
        // The class name is needed because the local builder named dialog hides the static field;
        // show() returns the AlertDialog that updateCalibration later retitles.
        CalibrationManager.dialog = dialog.show();
    }// /method

    public static void updateCalibration(Context context) {
        if(dialog != null) {
            PropertiesRepository prop = PropertiesRepository.getInstance(context);
            // Example: a saved calibration of 1280 by 800 gives the title "Calibration: 1280x800".
            dialog.setTitle("Calibration: "+prop.getManualCalibratedWidth()+"x"+prop.getManualCalibratedHeight());
        }
    }

}// /class

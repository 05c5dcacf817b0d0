package com.ralvaria.gc.setup;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.ralvaria.gc.util.ProcessUtil;
import com.ralvaria.slf.SLF;

import java.util.List;
import java.util.concurrent.Callable;

public class RootAvailableTask extends AsyncTask<Void, Void, Void> {

    private ProgressDialog dialog = null;
    private Context context = null;
    private List<String> suResult = null;
    private boolean showProgress;
    private Callable<Void> rootListener;

    private static String suVersion = "none";
    private static String suVersionInternal = "not available";
    /**
     * Null until a check has finished. Volatile so that a result written by the background check
     * is seen by the static getters on other threads.
     */
    private static volatile Boolean suAvailable;

    public RootAvailableTask(Context context, boolean showProgress, Callable<Void> rootListener) {
        super();
        this.context = context;
        this.showProgress = showProgress;
        this.rootListener = rootListener;
    }

    @Override
    protected void onPreExecute() {
        if (showProgress) {
            dialog = new ProgressDialog(context);
            dialog.setTitle("Check root");
            dialog.setMessage("Check root access...");
            dialog.setIndeterminate(true);
            // Not cancelable, so the back button cannot close the dialog while the probe runs.
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        // A positive result is kept for the life of the process, so later tasks skip the probe. A
        // null or false result is probed again.
        if ((suAvailable == null) || !suAvailable) {
            int count = 0;
            // Up to 10 attempts with a one second sleep after each failure, so a device without su
            // blocks here for about ten seconds.
            while (count < 10) {
                suAvailable = ProcessUtil.init(context);
                if (suAvailable) {
                    break;
                }
                // Try again
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    // ignore me
                }
                count++;
            }
            if (suAvailable) {
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void res) {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                // ignore me
            }
        }
        // Runs whether or not su was found, so the listener should call isSuAvailable. Its
        // exceptions are logged and not rethrown.
        if (rootListener != null) {
            try {
                rootListener.call();
            } catch (Exception e) {
                SLF.e("RootAvailableTask", e);
            }
        }
    }

    /**
     * Method to determine if su is available on the current device or not.
     *
     * @return <h1>true</h1> if su is available on the current device<br>
     * <h1>false</h1> if su is not available on the current device
     *
     */
    public static boolean isSuAvailable() {
        return suAvailable != null && suAvailable;
    }

    /**
     * Method to get version of the current su installed on the device
     *
     * @return The full version string of the current su on the device
     *
     */
    public static String getSuVersion() {
        return suVersion;
    }

    /**
     *
     * @return su binary internal version
     *
     */
    public static String getSuVersionInternal() {
        return suVersionInternal;
    }

    /**
     * True once any check has stored a result, even a negative one.
     */
    public static boolean isSuTested() {
        return suAvailable != null;
    }

    public RootAvailableTask setContext(Context c) {
        return this;
    }
}

/*
 * Installs bundled assets as executables in the app's files directory, then grants the app
 * WRITE_SECURE_SETTINGS, all as an AsyncTask. doInBackground calls prepareExecutable for busybox,
 * for RemoteContext.jar renamed after the package, and for one gmdgetevent variant. Each call
 * looks for an installed copy with fileExists and skips it when MD5.checkMD5 passes; otherwise it
 * copies the asset with writeAsset and sets mode and owner through ProcessUtil shell commands. A
 * progress dialog shows only when showProgress and versionUpdate are both true, and
 * setShowProgress must be called before execute to take effect.
 */
package com.ralvaria.gc.setup;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.ralvaria.gc.util.MD5;
import com.ralvaria.gc.util.ProcessUtil;
import com.ralvaria.gc.util.RootAppUtil;
import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.slf.SLF;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class SetupTask extends AsyncTask<Void, Void, Void> {

    private ProgressDialog dialog = null;
    private Context context;
    private Runnable setupListener;
    private boolean versionUpdate;
    private boolean showProgress = true;

    public SetupTask(Context context, boolean versionUpdate, Runnable setupListener) {
        // Initialised first so that every SLF log call made later by this task has a context.
        SLF.init(context);
        this.versionUpdate = versionUpdate;
        this.context = context;
        this.setupListener = setupListener;
    }

    public void setShowProgress(boolean value) {
        showProgress = value;
    }

    @Override
    protected void onPreExecute() {
        // With versionUpdate false no dialog is built even if showProgress is true, so dialog
        // stays null and onPostExecute skips dismissal.
        if (showProgress && versionUpdate) {
            dialog = new ProgressDialog(context);
            dialog.setTitle("Setup");
            dialog.setMessage("Setup environment...");
            dialog.setIndeterminate(true);
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    @Override
    public Void doInBackground(Void... arg0) {
        // Mode 750 goes into the chmod command as the digits 750, which chmod reads as octal
        // rwxr-x---; the null owner skips chown.
        prepareExecutable("busybox", null, null, 750, null);

        // Stored as <package>.jar; mode -1 skips chmod, and owner 0.0 is passed to chown.
        prepareExecutable("RemoteContext.jar", context.getPackageName() + ".jar", null, -1, "0.0");

        if (VersionUtil.isLollipop()) {
            prepareExecutable("gmdgetevent2", null, null, 750, null);
        } else {
            prepareExecutable("gmdgetevent", null, null, 750, null);
        }

        RootAppUtil.RootContext rootContext = RootAppUtil.getRootContext(context);

        rootContext.runCommand("ping");

        String pmCmd = "pm grant " + context.getPackageName() + " android.permission.WRITE_SECURE_SETTINGS";
        SLF.d("Grant: " + pmCmd);
        // Make sure grant is set
        ProcessUtil.execAsSystemApp(context, new String[] { pmCmd });
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        try {
            // The listener runs before the dialog is dismissed, and a failure in either step is
            // logged without stopping the other.
            if (setupListener != null) {
                setupListener.run();
            }
        } catch (Exception e) {
            SLF.e("setup", e);
        }
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                SLF.e("setup", e);
            }
        }
    }

    private boolean fileExists(String fullName) {
        // Lists the path through a root shell and accepts only an output line equal to the full
        // path, so anything else yields false.
        for (String n : ProcessUtil.execAsInit(context, true, new String[] { "ls " + fullName + "|cat" })) {
            SLF.d("fileExists: " + n);
            if (n.equals(fullName)) {
                return true;
            }
        }
        return false;
    }

    private boolean prepareExecutable(String source, String target, String targetPath, int mode, String owner) {
        try {
            File destinationFile;
            File filesDir = new File(context.getFilesDir().getAbsolutePath());
            filesDir.mkdirs();

            if (target == null) {
                target = source;
            }
            // The asset is always written into the app files dir under target, even when
            // targetPath names a different install location.
            destinationFile = context.getFileStreamPath(target);

            SLF.d("Setup File: " + source);
            File installedFile;
            if (targetPath == null) {
                installedFile = destinationFile;
            } else {
                installedFile = new File(targetPath + "/" + target);
            }
            // Returns false only when the existing copy passes the MD5 check; every other path
            // returns true.
            if (fileExists(installedFile.getAbsolutePath())) {
                if (MD5.checkMD5(context, source)) {
                    // no need to update file
                    SLF.d("MD5 match: " + target);
                    return false;
                } else {
                    SLF.d("MD5 is different: " + target);
                    // Use ROOT
                    SLF.d("Remove: " + installedFile.getAbsolutePath());
                    ProcessUtil.execAsInit(context, true, "rm -rf " + installedFile.getAbsolutePath());
                }
            } else {
                SLF.d("Create new: " + target);
            }
            writeAsset(source, destinationFile);

            if (mode >= 0) {
                ProcessUtil.execAsInit(context, "chmod " + mode + " " + destinationFile.getAbsolutePath());
            }
            if (owner != null) {
                ProcessUtil.execAsInit(context, "chown " + owner + " " + destinationFile.getAbsolutePath());
            }

            if (targetPath != null) {
                // Copies the private copy into targetPath plus target, then sets owner 0.0 and the
                // same mode there.
                ProcessUtil.execAsInit(context, "cat " + destinationFile.getAbsolutePath() + " > " + targetPath + target);
                ProcessUtil.execAsInit(context, "chown 0.0 " + targetPath + target);
                ProcessUtil.execAsInit(context, "chmod " + mode + " " + targetPath + target);
            }

            // The companion asset named source plus .md5 is copied under the same name, after the
            // executable itself.
            String markerId = source + ".md5";
            File markerFile = context.getFileStreamPath(markerId);
            writeAsset(markerId, markerFile);
        } catch (Exception e) {
            SLF.e("ERROR " + source, e);
        }
        return true;
    }

    private void writeAsset(String assetName, File targetFile) {
        InputStream in = null;
        OutputStream out = null;
        int value;
        try {
            in = new BufferedInputStream(context.getAssets().open(assetName));
            out = new BufferedOutputStream(new FileOutputStream(targetFile));
            // Copies one byte per read through buffered streams; errors are logged and both
            // streams are closed in finally.
            while ((value = in.read()) != -1) {
                out.write(value);
            }
        } catch (Exception e) {
            SLF.e("Write asset: " + assetName, e);
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (Exception ignore) {
                // ignore
            }
        }
    }
}

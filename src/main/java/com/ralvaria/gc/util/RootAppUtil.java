/*
 * Keeps one process-wide root shell, uses it to start a helper class under app_process, then
 * passes command strings to that helper. getRootContext builds the instance lazily from the
 * package's data paths. It uses a system-app shell command when VersionUtil reports Lollipop but
 * not Marshmallow, and plain su otherwise. The constructor runs init at once, and runCommand and
 * runCommandWithOutput call init again, which returns early once it has succeeded. A failed write
 * clears the shared instance, so the next getRootContext call builds a fresh one.
 */
package com.ralvaria.gc.util;

import android.content.Context;

import com.ralvaria.gc.setup.RootAvailableTask;
import com.ralvaria.slf.SLF;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class RootAppUtil {

	/**
	 * Set to null by system, runCommand and runCommandWithOutput when a write fails, so
	 * getRootContext rebuilds it.
	 */
	private static RootContext mRootContext;

	/** Get shared instance of root context */
	public static RootContext getRootContext(Context context) {
		if (mRootContext == null) {
			// For package a.b this gives /data/data/a.b/, then /data/data/a.b/files/, then
			// /data/data/a.b/files/a.b.jar.
			String appDataDir = "/data/data/" + context.getPackageName() + "/",
					appDir = appDataDir + "files/",
					classPath = appDir + context.getPackageName() + ".jar",
					shellCmd;
			if (VersionUtil.isLollipop() && !VersionUtil.isMarshmallow()) {
				shellCmd = ProcessUtil.getSystemAppShellCmd(context);
				mRootContext = new RootContext(context, shellCmd, appDataDir, appDir, classPath);
			} else {
				shellCmd = "su";
				mRootContext = new RootContext(context, shellCmd, appDataDir, appDir, classPath);
			}
		}
		return mRootContext;
	}

	/** Wrapper class for root shell */
	public static class RootContext {
		private RandomAccessFile pipeStream;
		private Shell shell;
		/**
		 * Becomes true only after every launch command was written without an exception; while it
		 * is false, each init call tries again.
		 */
		private boolean initialized;
		private Context context;
		private String shellCmd, dataDir, filesDir, classPath;

		RootContext(Context context, String _shellCmd, String _dataDir, String _filesDir,
				String _classPath) {
			initialized = false;
			shellCmd    = _shellCmd;
			dataDir     = _dataDir;
			filesDir    = _filesDir;
			classPath   = _classPath;
			this.context = context;
			init();
		}

		@SuppressWarnings("unused")
		private String getPipe() {
			String pipe, pipeFolder;
			pipe = filesDir + ".pipe";
			pipeFolder = filesDir;
			String[] candidates = { pipe, dataDir + ".pipe" };
			for (String c : candidates) {
				if (new File(c).exists()) {
					return c;
				}
			}
			for (String c : candidates) {
				File pp = new File(c);
				ProcessUtil.execAsApp(pipeFolder + "busybox mkfifo " + c);
				if (pp.exists()) {
					return c;
				}
				ProcessUtil.execAsApp("mkfifo " + c);
				if (pp.exists()) {
					return c;
				}
			}
			return null;
		}

		private void init() {
			if (initialized) {
				return;
			}
			// Without su no Shell is created, so shell stays null and initialized stays false.
			if (!RootAvailableTask.isSuAvailable()) {
				return;
			}
			try {
				shell = new Shell(shellCmd);
				// Export CLASSPATH
				system("export CLASSPATH=" + classPath);
				system("log -p i -t HideSoftKeys CLASSPATH=$CLASSPATH");
				// Init now
				try {
					SLF.d("API: " + VersionUtil.getSdk());
					if (VersionUtil.isLollipop()) {
						String cmd = "";
						cmd += "app_process " + filesDir
								+ " com.ralvaria.remote.RemoteContext " + "null"
								+ (SLF.verboseRemote ? " d" : "");
						system(cmd);
					} else if (VersionUtil.isKitKat()) {
						// Recording is needed only here, to read the helper's reply; the other
						// branches never start it.
						shell.startOutputRecording();
						String cmd = "";
						cmd += "runcon u:r:system_app:s0 "
								+ "app_process " + filesDir
								+ " com.ralvaria.remote.RemoteContext " + "null"
								+ (SLF.verboseRemote ? " d" : "");
						system(cmd);
						system("echo 0");
						// getOutputLine writes its own end marker before waiting, so this reads at
						// most one line within 1000 ms; anything but "Ready" triggers a second
						// launch without runcon.
						String line = shell.getOutputLine(1000);
						SLF.d("Remote init: " + line);
						if (line == null || !line.equals("Ready")) {
							// Try the normal way
							cmd = "";
							cmd += "app_process " + filesDir
									+ " com.ralvaria.remote.RemoteContext " + "null"
									+ (SLF.verboseRemote ? " d" : "");
							system(cmd);
						}
					} else {
						String cmd = "";
						cmd += "app_process " + filesDir
								+ " com.ralvaria.remote.RemoteContext " + "null"
								+ (SLF.verboseRemote ? " d" : "");
						system(cmd);
					}
				} finally {
					// Runs even if a launch write threw; on branches that never recorded it just
					// clears the queue.
					shell.stopOutputRecording(false);
				}
				initialized = true;
			} catch (Exception e) {
				SLF.e("RootContext.init", e);
			}
		}

		/** Write a command to the root shell */
		private synchronized void system(String cmd) {
			SLF.v("Root context: '" + cmd +"'");
			try {
				shell.exec(context, cmd + "\n");
			} catch (Exception e) {
				SLF.e("RootContext.system", e);
				RootAppUtil.mRootContext = null;
			}
		}

		/** Run command in a remote context spawned by RootContext */
		public synchronized void runCommand(String cmd) {
			// shell.exec appends a newline to each command itself, so cmd needs none.
			if (!RootAvailableTask.isSuAvailable()) {
				return;
			}
			init();
			SLF.v("Acme --> RemoteContext: '" + cmd +"'");
			try {
				shell.exec(context, cmd);
			} catch (Exception e) {
				SLF.e("RootContext.runCommand", e);
				RootAppUtil.mRootContext = null;

				// A caller that still holds this instance will run init again on its next call and
				// get a new Shell.
				initialized = false;
			}
		}

		/**
		 * Collects lines until none arrives within 1000 ms. Returns an empty list when su is
		 * missing, the shell could not be started or the write fails. Synchronized like
		 * runCommand, so the replies of two callers (the blacklist poll, app cycling) do not mix.
		 */
		public synchronized List<String> runCommandWithOutput(String cmd) {
			if (!RootAvailableTask.isSuAvailable()) {
				return Collections.emptyList();
			}
			init();
			SLF.v("Acme --> RemoteContext: '" + cmd +"'");
			try {
				shell.startOutputRecording();
				shell.exec(context, cmd);
				List<String> list = new ArrayList<String>();
				// Ends on null, which getOutputLine returns when the marker echoed after the
				// command comes back or when no line arrives within 1000 ms.
				while(true) {
					String line = shell.getOutputLine(1000);
					if (line == null) {
						return list;
					}
					list.add(line);
				}
			} catch (Exception e) {
				SLF.e("RootContext.runCommandWithOutput", e);
				RootAppUtil.mRootContext = null;

				initialized = false;
			} finally {
				// shell is null when init could not create it.
				if (shell != null) {
					shell.stopOutputRecording(false);
				}
			}
			return Collections.emptyList();
		}

		/**
		 * Writes exit through Shell.destroy but leaves mRootContext and initialized as they are.
		 */
		public void closeProcess() throws Exception {
			shell.destroy(context);
		}
	}
}

/*
 * Static logging facade that sends each message to the Android log under one shared tag and, while
 * file dumping is on, also writes it with a timestamp to a shared PrintWriter. Verbose, raw and
 * device messages go out only while their public flag is set; d and e log whatever the flags. init
 * replaces the default tag with one taken from the app's package name. File writes are
 * synchronized on the class, so the timestamp line and the message line of one call are never
 * split by another thread's write.
 */
package com.ralvaria.slf;

import android.content.Context;
import android.util.Log;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SLF {
	public static boolean ping = false;
	public static boolean verboseRemote = false;
	public static boolean verboseRaw = false;
	public static boolean verboseDevices = false;
	public static boolean verbose = false;
	private static PrintWriter printWriter;
	private static boolean dumpToFile = false;
	/**
	 * Volatile, like initialized, so a tag set by init on one thread is seen by logging calls on
	 * others.
	 */
	private static volatile String TAG = "GestureControl";
	private static volatile boolean initialized = false;
	
	public static void init(Context context) {
		
		// After the first call has set the flag, later calls leave the tag as it is.
		if (initialized == false) {
			initialized = true;
			String packageName = context.getPackageName();
			// Keeps the text after the last dot: "com.example.app" gives "app". With no dot,
			// lastIndexOf returns -1, so the start index is 0 and the whole name is kept.
			TAG = packageName.substring(packageName.lastIndexOf('.') + 1);

		}
	}
	
	
	public static void raw(String msg) {
		if (verboseRaw == true) {
			Log.v(TAG, msg);
			f(msg);
		}
	}
	
	public static void raw(String prefix, String msg) {
		if (verboseRaw == true) {
			Log.v(TAG, prefix + msg);
			f(prefix + msg);
		}
	}
	
	public static void devices(String prefix, String msg) {
		if (verboseDevices == true) {
			Log.v(TAG, prefix + msg);
			f(prefix + msg);
		}
	}
	
	
	public static void raw(String prefix, Object msg) {
		if (verboseRaw == true) {
			Log.v(TAG, prefix + msg);
			f(prefix + msg);
		}
	}
	
	public static void v(String msg) {
		if (verbose == true) {
			Log.v(TAG, msg);
			f(msg);
		}
	}

	public static void v(String prefix, String msg) {
		if (verbose == true) {
			Log.v(TAG, prefix + msg);
			f(prefix + msg);
		}
	}

	/**
	 * Joins the values with ", " after the prefix, with no separator after the prefix itself, e.g.
	 * v("xy=", 1, 2) logs "xy=1, 2". With no values, only the prefix is logged.
	 */
	public static void v(String prefix, Object... msg) {
		if (verbose == true) {
			boolean first = true;
			String message = "";

			for (Object o : msg) {
				if (first == true) {
					message += o;
					first = false;
				} else {
					message += ", " + o;
				}
			}

			Log.v(TAG, prefix + message);
			f(prefix + message);
		}
	}

	/**
	 * Logs at debug level, and to file when dumping is on, whatever the verbose flags say.
	 */
	public static void d(String msg) {
		Log.d(TAG, msg);
		f(msg);
	}

	public static void v(String prefix, int i) {
		if (verbose == true) {
			Log.v(TAG, prefix + i);
			f(prefix + i);
		}
	}
	
	public static void v(String prefix, Object o) {
		if (verbose == true) {
			Log.v(TAG, prefix + o);
			f(prefix + o);
		}
	}
	
	public static void e(String msg, Throwable e) {
		Log.e(TAG, msg, e);
		f(msg,e);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
		f(msg);
	}

	public static void d(String prefix,String msg) {
		Log.d(TAG, prefix + msg);
		f(prefix + msg);
	}
	/**
	 * Writes a timestamp line, then the message, then flushes, so each message reaches the file as
	 * soon as it is logged. Any failure while writing goes to the Android log, and the message is
	 * dropped rather than thrown to the caller.
	 */
	synchronized public static void f(String msg) {
		if (dumpToFile == true) {

			try {
				final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				printWriter.println("timestamp:" + sdf.format(new Date()));
				printWriter.println(msg);
				printWriter.flush();
			} catch (Exception e) {
				Log.e(TAG, "SLF.init", e);
			}
		}
	}

	synchronized public static void f(String msg, Throwable e) {
		if (dumpToFile == true) {

			try {
				// Calling the other synchronized f re-enters the class lock, which Java monitors
				// allow. The stack trace follows the timestamped message.
				f(msg);
				e.printStackTrace(printWriter);
				printWriter.flush();
			} catch (Exception ee) {
				Log.e(TAG, "SLF.init", ee);
			}
		}
	}

}

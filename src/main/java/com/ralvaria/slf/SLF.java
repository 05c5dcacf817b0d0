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
	private static volatile String TAG = "GestureControl";
	private static volatile boolean initialized = false;
	
	/**
	 * Runs only once. TAG becomes the last dot-separated part of the package name, e.g.
	 * "com.example.app" gives "app". Until then, TAG stays "GestureControl".
	 */
	public static void init(Context context) {
		
		if (initialized == false) {
			initialized = true;
			String tmp = context.getPackageName();
			TAG = tmp.substring(tmp.lastIndexOf('.') + 1);

		}
	}
	
	
	public static void raw(String tag) {
		if (verboseRaw == true) {
			Log.v(TAG, tag);
			f(tag);
		}
	}
	
	public static void raw(String tag, String tag2) {
		if (verboseRaw == true) {
			Log.v(TAG, tag + tag2);
			f(tag + tag2);
		}
	}
	
	public static void devices(String tag, String tag2) {
		if (verboseDevices == true) {
			Log.v(TAG, tag + tag2);
			f(tag + tag2);
		}
	}
	
	
	public static void raw(String tag, Object tag2) {
		if (verboseRaw == true) {
			Log.v(TAG, tag + tag2);
			f(tag + tag2);
		}
	}
	
	public static void v(String tag) {
		if (verbose == true) {
			Log.v(TAG, tag);
			f(tag);
		}
	}

	public static void v(String tag, String msg) {
		if (verbose == true) {
			Log.v(TAG, tag + msg);
			f(tag + msg);
		}
	}

	/**
	 * Joins the values with ", " after the tag, with no separator after the tag itself, e.g.
	 * v("xy=", 1, 2) logs "xy=1, 2". With no values, only the tag is logged.
	 */
	public static void v(String tag, Object... msg) {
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

			Log.v(TAG, tag + message);
			f(tag + message);
		}
	}

	/**
	 * d and e log regardless of the verbose flags.
	 */
	public static void d(String msg) {
		Log.d(TAG, msg);
		f(msg);
	}

	public static void v(String tag, int i) {
		if (verbose == true) {
			Log.v(TAG, tag + i);
			f(tag + i);
		}
	}
	
	public static void v(String tag, Object o) {
		if (verbose == true) {
			Log.v(TAG, tag + o);
			f(tag + o);
		}
	}
	
	public static void e(String tag, Throwable e) {
		Log.e(TAG, tag, e);
		f(tag,e);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
		f(msg);
	}

	public static void d(String tag,String err) {
		Log.d(TAG, tag + err);
		f(tag + err);
	}
	/**
	 * Synchronized on the class so the timestamp line and message line of concurrent calls do not
	 * interleave. Write errors are logged, never thrown.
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

	/**
	 * f(msg) re-enters the same class lock, so the message and its stack trace stay together.
	 */
	synchronized public static void f(String msg, Throwable e) {
		if (dumpToFile == true) {

			try {
				f(msg);
				e.printStackTrace(printWriter);
				printWriter.flush();
			} catch (Exception ee) {
				Log.e(TAG, "SLF.init", ee);
			}
		}
	}

}

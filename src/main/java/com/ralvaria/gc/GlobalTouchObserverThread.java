package com.ralvaria.gc;

import android.content.Context;
import android.view.View;

import com.ralvaria.gc.parser.AbstractEventParser;
import com.ralvaria.gc.parser.TouchParserContext;
import com.ralvaria.gc.setup.RootAvailableTask;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.gc.view.AdvancedFragment;
import com.ralvaria.slf.SLF;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Runs the event reader that SetupTask installed, through a root shell: first its device listing,
 * from which TouchParserContext chooses the multitouch device and parser, then that device's
 * events, each line handed to the parser. It ends on the reader's "---" or the end of its output.
 */
public class GlobalTouchObserverThread extends Thread {

	/**
	 * The thread started last; quit stops it.
	 */
	private static volatile GlobalTouchObserverThread instance;

	private Context context;

	private View.OnTouchListener listener;

	private String readerPath;

	private volatile boolean quit = false;

	public GlobalTouchObserverThread(Context context) {

		super("GlobalTouchObserverThread");
		// The application context, so the thread keeps no activity alive while it runs.
		this.context = context.getApplicationContext();
		// SetupTask installs gmdgetevent2 from Lollipop on, gmdgetevent before.
		readerPath = context.getFilesDir().getAbsolutePath() + (VersionUtil.isLollipop() ? "/gmdgetevent2" : "/gmdgetevent");
		// Set when built, not when started, so building another thread makes quit reach that one
		// instead.
		instance = this;
	}

	public void setListener(View.OnTouchListener listener) {

		this.listener = listener;
	}

	/**
	 * Stops the reader; its shell then prints "---", which ends the thread. Calling it again does
	 * nothing more.
	 */
	public static void quit(Context context) {

		GlobalTouchObserverThread thread = instance;
		if (thread != null && thread.quit == false) {

			SLF.v("GlobalTouchObserverThread quit");
			// Set before the kill, so the read loop stops at its next line even if output is still
			// coming.
			thread.quit = true;
			ShellInputStream.kill(context, thread.readerPath);
		}
	}

	@Override
	public void run() {

		// The service checks root in the background without waiting, so the reader starts once
		// root is known.
		while (quit == false && RootAvailableTask.isSuAvailable() == false) {

			try {

				// Polls every half second. A quit before root is known returns without starting
				// the shell.
				Thread.sleep(500);
			} catch (InterruptedException e) {

				// ignore
			}
		}
		if (quit) {

			return;
		}

		ShellInputStream sis = new ShellInputStream();
		AbstractEventParser parser = null;
		try {

			// One root shell serves both commands: first the listing, read in full by listDevices,
			// then the event stream.
			sis.start(context, readerPath + " -p");
			DataInputStream in = new DataInputStream(sis);
			TouchParserContext.listDevices(in);
			parser = TouchParserContext.chooseParser(context, listener);

			String device = TouchParserContext.getDetectedMultitouchDevice();
			PropertiesRepository prop = PropertiesRepository.getInstance(context);
			prop.setDetectedMultitouchDevice(context, device);
			prop.setDetectedMultitouchDeviceFile(context, TouchParserContext.getDetectedMultitouchDeviceFile());
			// The detected device and its calibration are stored before any event is parsed.
			prop.initCalibration(context, device, TouchParserContext.getDeviceProperties(device));
			AdvancedFragment.updateParser();

			// Without a parser no events are read, but the shell is still told to exit.
			if (parser != null) {

				sis.writeCommand(readerPath + " " + TouchParserContext.getDetectedMultitouchDeviceFile());
				String line;
				while (quit == false && (line = in.readLine()) != null && line.equals("---") == false) {

					// A line the parser cannot read is logged and skipped.
					try {

						parser.parse(line);
					} catch (Exception e) {

						SLF.e("GlobalTouchObserverThread parse: " + line, e);
					}
				}
			}
			// Ends the root shell.
			sis.writeCommand("exit");
		} catch (IOException e) {

			SLF.e("GlobalTouchObserverThread", e);
		} finally {

			// Runs after an IOException too, so a chosen parser always gets shut down.
			if (parser != null) {

				parser.shutdown(context);
			}
		}
		SLF.v("GlobalTouchObserverThread done");
	}
}

/*
 * Runs one long-lived shell process, writes commands to its stdin and can collect its stdout
 * lines. A StreamGobbler thread pushes each line into outputQueue, but only while recording is on.
 * To tell when a command's output is complete, getOutputLine writes "echo ---" once per recording
 * and treats the echoed marker as the end. Counters discard lines and markers that arrive after a
 * read has timed out. Callers start recording, exec, read lines until null and then stop
 * recording, as execAndJoin does.
 */
package com.ralvaria.gc.util;

import android.content.Context;

import com.ralvaria.slf.SLF;

import eu.chainfire.libsuperuser.StreamGobbler;

import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class Shell {

	private Process process;
	private DataOutputStream os;
	private StreamGobbler outputReader;
	private volatile LinkedBlockingQueue<String> outputQueue;
	/**
	 * Command output that is exactly "---" also ends a read.
	 */
	private static String MARKER = "---";
	private volatile boolean markerFlag;
	// Markers written, markers read back, and the count written when a read last timed out.
	private volatile int markersSent, markersSeen, markersAbandoned;
	private DataOutput dataOutput;

	public Shell(String cmd) throws IOException {
		SLF.d("Create shell: " + cmd);
		process = Runtime.getRuntime().exec(cmd + "\n");

		outputReader = new StreamGobbler(cmd, process.getInputStream(), new StreamGobbler.OnLineListener() {

			@Override
			public void onLine(String line) {
				// A read that timed out leaves its late output and marker to come: they are
				// dropped, up to that marker, so they do not end up in the next recording.
				boolean marker = line.equals(MARKER);
				// Example: two markers sent, a read times out, so markersAbandoned=2 and
				// markersSeen=1. Late lines are dropped because 1<2. The late marker makes
				// markersSeen 2, which is ≤2, so it is dropped too. Later lines pass again.
				if (marker ? ++markersSeen <= markersAbandoned : markersSeen < markersAbandoned) {
					return;
				}
				if (outputQueue != null) {
					try {
						outputQueue.offer(line);
					} catch (Exception e) {
					}
				}
			}
		});

		os = new DataOutputStream(process.getOutputStream());
		outputReader.start();
	}

	public void setDataOutput(DataOutput dataOutput) {
		this.dataOutput = dataOutput;
	}

	public DataOutput getShellOutputStream() {
		return os;
	}

	public void startOutputRecording() {
		try {
			// Holds 1000 lines; once it is full, offer discards further lines.
			outputQueue = new LinkedBlockingQueue<String>(1000);
			markerFlag = false;
		} catch (Exception e) {
			SLF.e("startOutputRecording", e);
			this.destroy(null);
		}
	}

	public void stopOutputRecording(boolean wipe) {
		if (wipe) {
			while (true) {
				String line = getOutputLine(1000);
				if (line == null) {
					break;
				}
			}
		}
		outputQueue = null;
	}

	public String getOutputLine(long timeout) {
		try {
			if (outputQueue != null && os != null) {
				// Writes one marker per recording; startOutputRecording clears markerFlag for the
				// next one.
				if (!markerFlag) {
					if (dataOutput != null) {
						dataOutput.write(("echo " + MARKER + "\n").getBytes("ASCII"));
					} else {
						os.writeBytes("echo " + MARKER + "\n");
						os.flush();
					}
					markersSent++;
					markerFlag = true;
				}
				String line;
				if (timeout > 0) {
					line = outputQueue.poll(timeout, TimeUnit.MILLISECONDS);
				} else {
					line = outputQueue.take();
				}
				if (line != null && !line.equals(MARKER)) {
					return line;
				}
				if (line == null) {
					// On a timeout, every marker written so far counts as abandoned, so the reader
					// drops them when they arrive late.
					markersAbandoned = markersSent;
				}
			}
		} catch (Exception e) {
			SLF.e("getOutputLine", e);
			this.destroy(null);
		}
		// Any end (marker, timeout, no recording or error) stops the recording, so later calls
		// return null until startOutputRecording runs again.
		outputQueue = null;
		return null;
	}

	/** Destroy the process */
	public synchronized void destroy(Context c) {
		SLF.v("ProcessUtil destroy, os=", os);

		if (os != null) {
			try {
				os.write("exit\n".getBytes());
				os.flush();
				os.close();
				outputReader.interrupt();
			} catch (Throwable t) {
				SLF.e("destroy root", t);
				// exit did not get through, so the process is ended here; its reader then ends too.
				process.destroy();
			}
			os = null;
			outputReader = null;
			process = null;
		}
	}

	/** Execute a shell command */
	public boolean exec(Context c, String... cmds) {
		// Returns false once destroyed or when a write fails; each command gets its own trailing
		// newline.
		synchronized (this) {
			try {
				if (os == null) {
					return false;
				}
				for (String cmd : cmds) {
					os.writeBytes(cmd);
					os.writeBytes("\n");
					os.flush();
				}
				return true;
			} catch (Exception e) {
				SLF.e("exec:" + Arrays.asList(cmds), e);
				this.destroy(null);
				return false;
			}
		}
	}

	public synchronized List<String> execAndJoin(Context c, String... cmds) {
		List<String> res = new ArrayList<String>();
		try {
			startOutputRecording();
			exec(c, cmds);
			while (true) {
				String line = getOutputLine(1000);
				if (line == null) {
					break;
				}
				res.add(line);
			}
		} finally {
			// After the loop, getOutputLine has already cleared the queue, so the wipe ends at
			// once.
			stopOutputRecording(true);
		}
		return res;
	}
}

/*
 * Stand-in for libsuperuser's StreamGobbler (eu.chainfire:libsuperuser is served by no registry
 * here): a thread that reads a stream line by line and hands each line to its listener until the
 * stream ends or the thread is interrupted.
 */
package eu.chainfire.libsuperuser;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StreamGobbler extends Thread {

	public interface OnLineListener {
		void onLine(String line);
	}

	private final BufferedReader reader;
	private final OnLineListener onLineListener;

	/**
	 * @param shell the shell's command, used as the thread's name
	 */
	public StreamGobbler(String shell, InputStream inputStream, OnLineListener onLineListener) {
		super(shell);
		this.reader = new BufferedReader(new InputStreamReader(inputStream));
		this.onLineListener = onLineListener;
	}

	@Override
	public void run() {
		try {
			String line;
			while (!isInterrupted() && (line = reader.readLine()) != null) {
				onLineListener.onLine(line);
			}
		} catch (IOException e) {
			// the stream was closed
		}
		try {
			reader.close();
		} catch (IOException e) {
		}
	}
}

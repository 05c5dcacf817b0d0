/*
 * Opens a root shell with "su", sends commands to its stdin and exposes its stdout as a byte
 * stream. start must run before writeCommand or read, because both use the streams it creates. The
 * static kill stops running instances of the given program and waits until that has finished.
 */
package com.ralvaria.gc;

import android.content.Context;
import android.os.AsyncTask;

import com.ralvaria.gc.util.ProcessUtil;
import com.ralvaria.slf.SLF;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ShellInputStream extends InputStream {
	
	private Process process;
	private DataOutputStream STDIN;
	private InputStream STDOUT;

	public void start(Context context, String command)	throws IOException {
		SLF.raw("ShellInputStream.start: " + command);
		process = Runtime.getRuntime().exec("su");
		STDIN = new DataOutputStream(process.getOutputStream());
		STDOUT = process.getInputStream();
		writeCommand(command);
	}

	public void writeCommand(String command) throws IOException {
		// Each command is followed by an echo of "---", so the output stream contains a marker
		// line after the command's output.
		command += ";echo ---\n";
		SLF.v("ShellInputStream.writeCommand: " + command);
		STDIN.writeBytes(command);
		STDIN.flush();		
	}

	@Override
	public int read() throws IOException {
		return STDOUT.read();		
	}

	@Override
	public void close() throws IOException {
		// Ends the su shell; destroy also closes its pipes.
		process.destroy();
	}
	
	public static void kill(final Context context, final String gmdgeteventPath){
		SLF.d("ShellInputStream.kill");
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {
				ProcessUtil.killall(context, gmdgeteventPath);
				return null;
			}			
		}.execute();
		// Blocks the calling thread until killall has finished. Any failure or interruption while
		// waiting is logged, not thrown.
		try {
			task.get();
		} catch(Exception e){
			SLF.e("ShellInputStream.kill", e);
		}
	}
}

package com.ralvaria.gc.util;

import android.content.Context;

import com.ralvaria.slf.SLF;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
	public static boolean checkMD5(Context context, String updateFile) {
		if(updateFile == null) {
			SLF.e("MD5 string empty or updateFile null");
			return false;
		}
		
		String assetDigest = readAssetMD5(context, updateFile);
		SLF.v("Asset digest " + updateFile + ": " + assetDigest);
		
		String fileDigest = readFileMD5(context, updateFile);
		SLF.v("File digest " + updateFile + ": " + fileDigest);
		
		// True only when both digests were read and are equal, so a missing stored file gives
		// false.
		return assetDigest != null && fileDigest != null && assetDigest.equals(fileDigest);
	}

	public static String readAssetMD5(Context context, String file) {
		String ret;
		try {
			final BufferedReader r = new BufferedReader(new InputStreamReader(context.getAssets().open(file + ".md5")));
			try {
				ret = r.readLine();
				// Only the first line counts, cut to the 32 hex characters of an MD5. An empty
				// file makes readLine return null, and the resulting exception is caught as null.
				if (ret.length() > 32) {
					ret = ret.substring(0, 32);
				}
			} finally {
				r.close();
			}
		} catch (final Exception e) {
			SLF.e("Error reading md5 for: " + file, e);
			return null;
		}
		return ret;
	}
	
	public static String readFileMD5(Context context, String file) {
		String ret;
		try {
			final File updateFile = context.getFileStreamPath(file + ".md5");
			// A missing file returns null without logging.
			if(!updateFile.exists()) return null;
			final BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(updateFile)));
			try {
				ret = r.readLine();
				if (ret.length() > 32) {
					ret = ret.substring(0, 32);
				}
			} finally {
				r.close();
			}
		} catch (final Exception e) {
			SLF.e("Error reading md5 for: " + file, e);
			return null;
		}
		return ret;
	}
	
	public static String calculateMD5(File file) {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e1) {
			SLF.e("Exception while getting digest", e1);
			return null;
		}

		InputStream is;
		try {
			is = new FileInputStream(file);
		} catch (FileNotFoundException e1) {
			SLF.e("Exception while getting FileInputStream", e1);
			return null;
		}

		byte[] buffer = new byte[8192];
		int read = 0;
		try {
			// Ends when read returns -1 at end of file.
			while( (read = is.read(buffer)) > 0) {
				digest.update(buffer, 0, read);
			}
			byte[] md5sum = digest.digest();
			// Signum 1 keeps the number positive, and toString(16) drops leading zeros, so a
			// digest starting with byte 0x0a gives 31 characters before padding.
			BigInteger bigInt = new BigInteger(1, md5sum);
			String output = bigInt.toString(16);
			// Fill to 32 chars
			output = String.format("%32s", output).replace(' ', '0');
			return output;
		}
		catch(IOException e) {
			// Read errors become unchecked, whereas failing to get the digest or open the file
			// returns null.
			throw new RuntimeException("Unable to process file for MD5", e);
		}
		finally {
			try {
				// Runs whether reading succeeded or not, so the stream is always closed.
				is.close();
			}
			catch(IOException e) {
				SLF.e("Exception on closing MD5 input stream", e);
			}
		}
	}
}

/*
 * Reacts to S Pen removal and insertion. Each event plays the configured sound, stores the pen
 * state and runs the configured launch through LaunchExecutor. A listener reads that launch from
 * PropertiesRepository and saves changes back to it. Attaching enters low-profile mode: blacklist
 * watching stops, gestures pause, and touch disabling and event consuming are turned off.
 * Detaching leaves that mode only when it is set, restarting the blacklist and gestures. Both
 * refresh the service icon when they change mode.
 */
package com.ralvaria.gc.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;

import com.ralvaria.gc.BackgroundService;
import com.ralvaria.gc.blacklist.BlacklistManager;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchContextEnum;
import com.ralvaria.gc.launch.LaunchExecutor;
import com.ralvaria.gc.launch.LaunchPropertiesListener;
import com.ralvaria.slf.SLF;

/** Responsible for handling S Pen attach/detach events */
public class SpenTriggerHandler {

	/**
	 * One MediaPlayer shared across calls; playSound resets it each time so a new sound replaces a
	 * file still playing.
	 */
	private static MediaPlayer mp;

	public static void onSpenDetach(Context context) {
		final PropertiesRepository prop = PropertiesRepository.getInstance(context);
		if (prop.getUnlockScreenOnDetach()) {
			// Done first, ahead of the sound and the launch.
			LaunchExecutor.unlockScreen(context);
		}
		playSound(context, prop.getSpenDetachRingtoneUri(), prop.getSpenDetachMediaFile());
		prop.setSpenDetached(context, true);
		LaunchExecutor.execute(context, prop.getSpenDetachLaunch(), LaunchContextEnum.GESTURE, null, new LaunchPropertiesListener() {

			@Override
			public Launch getLaunch() {
				return prop.getSpenDetachLaunch();
			}

			@Override
			public void onChange(Launch _launch) {
				prop.setSpenDetachLaunch(context, _launch);
			}
		});
		if (prop.isRunInLowProfile()) {
			prop.setRunInLowProfile(false);
			prop.setPauseGestures(context, false);
			BlacklistManager.getInstance().start(context);
			BackgroundService.updateIcon(context);
		}
	}

	public static void onSpenAttach(Context context) {
		final PropertiesRepository prop = PropertiesRepository.getInstance(context);
		prop.setSpenDetached(context, false);
		playSound(context, prop.getSpenAttachRingtoneUri(), prop.getSpenAttachMediaFile());
		LaunchExecutor.execute(context, prop.getSpenAttachLaunch(), LaunchContextEnum.GESTURE, null, new LaunchPropertiesListener() {

			@Override
			public Launch getLaunch() {
				return prop.getSpenAttachLaunch();
			}

			@Override
			public void onChange(Launch _launch) {
				prop.setSpenAttachLaunch(context, _launch);
			}
		});
		prop.setRunInLowProfile(true);
		// The flag is set just before this check, so the block runs on each attach as long as the
		// setter stores the value.
		if (prop.isRunInLowProfile()) {
			BlacklistManager.getInstance().stop();
			prop.setPauseGestures(context, true);
			prop.setDisableTouchInput(context, false);
			ProcessUtil.setConsumeEvents(context, false);
			BackgroundService.updateIcon(context);
		}
	}

	private static void playSound(Context context, String ringtoneUri, String mediaFileUri) {
		if (mp == null) {
			mp = new MediaPlayer();
		} else {
			if (mp.isPlaying()) {
				mp.pause();
				mp.stop();
			}
			mp.reset();
		}
		// A ringtone URI wins over a media file, and ringtone errors are ignored. A ringtone plays
		// through its own Ringtone object, not mp, so the reset above does not stop an earlier
		// one.
		if (ringtoneUri != null) {
			try {
				Ringtone r = RingtoneManager.getRingtone(context, Uri.parse(ringtoneUri));
				r.setStreamType(AudioManager.STREAM_NOTIFICATION);
				r.play();
			} catch (Exception e) {
			}
		} else if (mediaFileUri != null) {
			try {
				mp.setDataSource(context, Uri.parse(mediaFileUri));
				mp.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
				mp.prepare();
				mp.start();
			} catch (Exception e) {
				SLF.e("play file", e);
			}
		}
	}
}

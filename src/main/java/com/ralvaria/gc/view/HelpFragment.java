/*
 * Help screen that shows the version, the detected touch device, a change log dialog, a rating
 * link and a bundled HTML page. Tapping the version line quickly toggles developer mode. The email
 * button opens a context menu. Item 4 pauses gestures and starts capturing events into a fixed log
 * file; every other item opens an email chooser with the report from getDeviceList. The static
 * captureEventStopper ends the capture and can zip the log and attach it to an email. onDestroy
 * deletes both the log and the zip.
 */
package com.ralvaria.gc.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.util.Linkify;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvaria.gc.BackgroundService;
import com.ralvaria.gc.DialogEnum;
import com.ralvaria.gc.DisplayUtil;
import com.ralvaria.gc.UIHandler;
import com.ralvaria.gc.parser.TouchParserContext;
import com.ralvaria.gc.util.AppRater;
import com.ralvaria.gc.util.ProcessUtil;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gc.util.VersionUtil;
import com.ralvaria.gclib.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class HelpFragment extends Fragment {

	private static final String IS_EVEN = "IS_EVEN";
	private static final String NAME = "NAME";
	private ExpandableListAdapter mAdapter;
	/**
	 * Number of quick taps on the version line, and the time of the last touch-down, used for the
	 * developer-mode toggle.
	 */
	private int developerClickCount;
	private long developerClickTime;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater
				.inflate(R.layout.fragment_help_header, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// Views are looked up through the activity, which only works once the fragment's view is
		// attached, so the setup happens here rather than in onCreateView.
		super.onActivityCreated(savedInstanceState);
		final Context context = getActivity();
		final PropertiesRepository prop = PropertiesRepository.getInstance(context);
		TextView txt = (TextView) getActivity().findViewById(R.id.textViewAbout);
		Linkify.addLinks(txt, Linkify.EMAIL_ADDRESSES);

		txt = (TextView) getActivity().findViewById(R.id.textHelpVersion);
		txt.setText("Version: " + VersionUtil.getVersionName(getActivity()));
		txt.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if(motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
					long time = System.currentTimeMillis();

					// Taps more than 1000 ms apart restart the count at 1. For example, taps at 0,
					// 400, 800 and 1200 ms reach 4 and show "3 more clicks", while a tap at 2300
					// ms starts again at 1.
					if(time - developerClickTime > 1000) {
						developerClickCount = 1;
					} else {
						developerClickCount++;
					}

					developerClickTime = time;

					// The seventh quick tap flips the stored flag and resets the count to 0, so
					// the next tap starts from 1 again.
					if(developerClickCount >= 7) {
						boolean developerMode = !prop.isDeveloperMode();
						prop.setDeveloperMode(context, developerMode);
						UIHandler.showLongToast(context, "Developer mode: " + (developerMode ? "ON" : "OFF") + "\nRestart application to apply.");
						developerClickCount = 0;
					} else if(developerClickCount >= 4){
						UIHandler.showLongToast(context, (7 - developerClickCount) + " more clicks to toggle developer mode.");
					}
				}
				// Returning false leaves the touch unconsumed, so the TextView's normal handling
				// still runs.
				return false;
			}
		});

		txt = (TextView) getActivity().findViewById(R.id.textViewDetectedDevice);

		// Until TouchParserContext has finished listing devices, a placeholder is shown instead of
		// the device and parser names.
		if(TouchParserContext.isFinishedListingDevices()) {
			if (TouchParserContext.getDetectedMultitouchDevice() != null) {
				txt.setText(TouchParserContext.getDetectedMultitouchDevice() + " " + TouchParserContext.getParserName());
			} else {
				txt.setText("Supported device not found. Send device list, tablet name and Android version to developer.");
				txt.setCompoundDrawablesWithIntrinsicBounds(android.R.drawable.ic_dialog_alert, 0, 0, 0);
			}
		} else {
			txt.setText("<service not started>");
		}

		Button button = (Button) getActivity().findViewById(R.id.changeLogButton);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle("Change Log");
				StringBuilder sb = new StringBuilder();
				// Change log entries are joined with a blank line between them.
				for (String s : getResources().getStringArray(R.array.change_log)) {
					sb.append(s).append("\n\n");
				}
				builder.setMessage(sb.toString()).setPositiveButton("Ok", null);
				builder.show();
			}
		});

		final Button emailDeveloper = (Button) getActivity().findViewById(R.id.buttonEmailDeveloper);
		// Registering here lets the plain click below open the menu built in onCreateContextMenu,
		// which otherwise needs a long press.
		registerForContextMenu(emailDeveloper);
		emailDeveloper.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				emailDeveloper.showContextMenu();
			}
		});


		ImageView image = (ImageView) getActivity().findViewById(R.id.imageRating);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppRater.showRateDialog(getActivity(), null);
			}
		});

		WebView webView = (WebView)getActivity().findViewById(R.id.webView);
		webView.loadUrl("file:///android_asset/help.html");
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// Item ids run from 0 to 5; onContextItemSelected handles id 4 as event capture and uses
		// the title of any other item as the email subject.
		menu.add(0, 0, 0, "Report a bug");
		menu.add(0, 1, 0, "Gestures NOT working");
		menu.add(0, 2, 0, "Good overridden settings");
		menu.add(0, 3, 0, "Feature request");
		menu.add(0, 4, 0, "Send protocol sample");
		menu.add(0, 5, 0, "Other");

	}

	/**
	 * Fixed path of the event log, shared by starting the capture, zipping it and cleaning up.
	 */
	private static File getEventFile(Context context){
		return new File("/sdcard/getevent.log");
	}

	/**
	 * Fixed path of the zip that is attached to the protocol sample email.
	 */
	private static File getZipFile(Context context){
		return new File("/sdcard/getevent.zip");
	}

	@Override
	public void onDestroy() {
		// Leftover files are removed on destroy, and any failure is swallowed so super.onDestroy
		// is always reached.
		try {
			File eventFile = getEventFile(getActivity());
			if (eventFile.exists()){
				try{
					eventFile.delete();
				}catch(Exception e){
					// can fail, ignore
				}
			}
			File zipFile = getZipFile(getActivity());
			if(zipFile.exists()) {
				zipFile.delete();
			}
		}catch(Exception e){
		}
		super.onDestroy();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		final Activity activity = getActivity();
		final PropertiesRepository prop = PropertiesRepository.getInstance(activity);
		// Capture only starts after the dialog's Start button: gestures are paused, the capture
		// dialog is shown, and events are written to the log file. captureEventStopper undoes the
		// pause and ends the capture.
		if (item.getItemId() == 4){
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle("Capture Events");
			builder.setMessage("Application will capture some touch screen events.\nClick 'Start' when ready.");
			builder.setNegativeButton("Cancel", null);
			builder.setPositiveButton("Start", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					prop.setPauseGestures(activity, true);
					activity.showDialog(DialogEnum.CAPTURE_EVENT_DIALOG.ordinal());
					File eventFile = getEventFile(activity);
					ProcessUtil.captureEvents(activity, true, eventFile.getAbsolutePath());
				}
			});
			builder.show();
		}else {
			// The subject is the app title plus the chosen item's text, and the body is the device
			// report, which ends with a user comment section.
			String title = VersionUtil.getAppTitle(getActivity()) + ": " + item.getTitle().toString();
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("message/rfc822");
			intent.putExtra(Intent.EXTRA_EMAIL,	new String[] { "support@mail.example" });
			intent.putExtra(Intent.EXTRA_SUBJECT, title);
			intent.putExtra(Intent.EXTRA_TEXT, getDeviceList(activity));
			activity.startActivity(Intent.createChooser(intent, "Send email..."));
		}
		// Super's result is returned whichever branch ran.
		return super.onContextItemSelected(item);
	}


	/**
	 * Gestures are always resumed and capture stopped; when send is false nothing else happens.
	 */
	public static void captureEventStopper(final Activity activity, boolean send) {
		PropertiesRepository.getInstance(activity).setPauseGestures(activity, false);
		ProcessUtil.captureEvents(activity, false, null);

		if(send) {
			File eventFile = getEventFile(activity);
			if(eventFile.exists()) {
				File zipFile = getZipFile(activity);

				// The log is copied in 1024-byte chunks into a single zip entry named after the
				// log file. A 2500-byte log, for example, is written as 1024, 1024 and 452 bytes,
				// and the loop ends when read returns -1.
				byte[] buffer = new byte[1024];
				ZipOutputStream out = null;
				FileInputStream in = null;
				try {
					out = new ZipOutputStream(new FileOutputStream(zipFile));
					in = new FileInputStream(eventFile);
					out.putNextEntry(new ZipEntry(eventFile.getName()));

					int len;
					while ((len = in.read(buffer)) > 0) {
						out.write(buffer, 0, len);
					}
					out.closeEntry();
					in.close();
					out.close();
					// The raw log is deleted only after the zip closed without error; on an
					// IOException it stays on disk.
					eventFile.delete();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// Closing again after a normal close does nothing.
					try {
						if (in != null) {
							in.close();
						}
						if (out != null) {
							out.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

				// The email is built even if zipping failed; the check below then shows a toast
				// and returns before the chooser opens when the zip is missing or unreadable.
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("message/rfc822");
				intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@mail.example"});
				intent.putExtra(Intent.EXTRA_SUBJECT, "Protocol Sample");
				intent.putExtra(Intent.EXTRA_TEXT, getDeviceList(activity));
				if(!zipFile.exists() || !zipFile.canRead()) {
					UIHandler.showToast(activity, "Attachment error");
					return;
				}
				// The zip is attached through a file URI.
				intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(zipFile));
				activity.startActivity(Intent.createChooser(intent, "Send email..."));
			} else {
				UIHandler.showLongToast(activity, "Could not find events file " + eventFile.getAbsolutePath());
			}
		}
	}

	/**
	 * Builds a plain-text report: app, version, Android, kernel, service state, the result of
	 * ProcessUtil.init, USB debugging, device model, touch device and parser, display size and
	 * calibration. After these come all detected internal devices as key: value lines, and finally
	 * a user comment section.
	 */
	private static String getDeviceList(Context context) {
		PropertiesRepository prop = PropertiesRepository.getInstance(context);
		StringBuilder sb = new StringBuilder();

		sb.append("Application: ").append(VersionUtil.getAppTitle(context)).append("\n");
		// The version label is trial or full in one mode, and full or lite otherwise.
		if(VersionUtil.isSpenMode(context)){
			sb.append("Version: ").append(VersionUtil.isSpenTrialVersion(context) ? "Trial " : "Full ").append(VersionUtil.getVersionName(context)).append("\n");
		}else {
			sb.append("Version: ").append(VersionUtil.isFullVersion(context) ? "Full " : "Lite ").append(VersionUtil.getVersionName(context)).append("\n");
		}
		sb.append("Android: ").append(Build.VERSION.RELEASE).append(" (API:").append(Build.VERSION.SDK_INT).append(")\n");
		sb.append("Kernel: ").append(System.getProperty("os.version")).append("\n");
		sb.append("Service: ").append(BackgroundService.isRunning()).append("\n");
		sb.append("Root: ").append(ProcessUtil.init(context)).append("\n");
		sb.append("USB Debug: ").append(ProcessUtil.isAdbSettingEnabled(context)).append("\n");

		sb.append("\n");
		sb.append("Device: ").append(Build.MODEL).append(" (").append(Build.DEVICE).append(")\n");
		// The suffix comes from the override property, not from detection, and the parser line
		// below uses the same suffix.
		sb.append("Multitouch device: ").append(TouchParserContext.getDetectedMultitouchDevice()).append(prop.getOverrideMultitouchDevice() ? " overriden" : " detected").append("\n");
		sb.append("Touch parser: ").append(TouchParserContext.getParserName()).append(prop.getOverrideMultitouchDevice() ? " overriden" : " detected").append("\n");

		// The size comes from DisplayUtil for the default display, and the calibration values are
		// shown raw next to it.
		Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		sb.append("Display: ").append(DisplayUtil.getWidth(display)).append("x").append(DisplayUtil.getHeight(display)).append("\n");
		sb.append("Calibration: ").append(prop.getCalibratedWidthRaw()).append("x").append(prop.getCalibratedHeightRaw()).append("\n");

		sb.append("\nInternal Devices:\n");
		for(Map.Entry<String, String> entry : TouchParserContext.getDetectedDevicesMap().entrySet()){
			sb.append(entry.getKey()).append(": ").append(entry.getValue()).append("\n");
		}
		sb.append("----------\n\n");
		sb.append("User comment:\n\n...");
		return sb.toString();
	}
}

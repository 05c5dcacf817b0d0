/*
 * Hosts the add-launch list in a dialog fragment and routes results to a listener. onCreateView
 * builds the AdapterManagerImpl over the list, starting at the top level. Row clicks and the back
 * button are delegated to whichever ClickableAdapter the list currently holds. onStart then jumps
 * to the configured launch type. Results from started activities come back here: shortcut results
 * go to the shortcut adapter, and icon-pick results are turned into an ICON Launch. The setters
 * are read in onCreateView and onStart, so they take effect only when called before the fragment
 * is shown.
 */
package com.ralvaria.gc.launch;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvaria.gc.util.ActivityResultReceiver;
import com.ralvaria.gc.util.IconResizer;
import com.ralvaria.launchpad.R;
import com.ralvaria.slf.SLF;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AddLaunchDialogFragment extends DialogFragment implements
		OnAddLaunchResultListener {
	private AdapterManagerImpl manager;
	private LaunchTypeEnum launchType;
	private OnAddLaunchResultListener listener;
	/**
	 * Must stay different from the shortcut adapter's result id (111000) so onActivityResult can
	 * tell the two replies apart.
	 */
	public static final int ICON_RESULT_ID = 111001;
	private Set<LaunchTypeEnum> hiddenLaunchTypeSet = new HashSet<LaunchTypeEnum>();
	private Map<LaunchTypeEnum, String> launchTypeTitleMap = new HashMap<LaunchTypeEnum, String>();
	private boolean showDefaultOption;
	private boolean includeHomeApp;

	public void setListener(OnAddLaunchResultListener listener) {
		this.listener = listener;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		SLF.d("onActivityResult" + requestCode + " " + resultCode);
		// The manager exists only after onCreateView, so a result arriving earlier is ignored.
		if (manager != null) {
			ActivityResultReceiver shortcutAdapter = (ActivityResultReceiver) manager
					.getAdapter(LaunchTypeEnum.SHORTCUT);
			// The shortcut adapter is fetched from the manager and cast, so that adapter must
			// implement ActivityResultReceiver.
			if (requestCode == shortcutAdapter.getActivityResultId()) {
				shortcutAdapter.onActivityResult(requestCode, resultCode, data);
			} else if (requestCode == ICON_RESULT_ID) {
				if (resultCode == Activity.RESULT_OK) {
					// The picker is expected to return the icon as a Bitmap extra; when it is
					// missing no launch is reported.
					Bitmap icon = (Bitmap) data.getParcelableExtra("icon");

					if (icon != null) {
						Launch launch = new Launch(LaunchTypeEnum.ICON);
						ByteArrayOutputStream b = new ByteArrayOutputStream();
						// PNG is lossless, so the quality argument of 100 has no effect on the
						// bytes.
						icon.compress(Bitmap.CompressFormat.PNG, 100, b);
						launch.setIconPng(b.toByteArray());

						if (listener != null) {
							listener.onAddLaunchResult(launch);
						}
					}
				}

				// The dialog closes after any icon-pick reply, including a cancelled one.
				dismiss();
			}
		}
	}

	/**
	 * Decodes the image at the URI sampled toward 120 by 120 and returns it as PNG bytes. Any
	 * failure is logged and yields null rather than an exception.
	 */
	private byte[] getIcon(Uri uri) throws IOException {
		try {
			Bitmap bitmap = IconResizer.decodeSampledBitmap(getActivity(), uri,
					120, 120);

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
			return baos.toByteArray();
		} catch (Exception e) {
			SLF.e("Select icon", e);
			return null;
		}
	}

	/**
	 * Replaces, rather than extends, the hidden set; calling it with no arguments clears it.
	 */
	public void hideLaunchType(LaunchTypeEnum... launchTypeEnums) {
		this.hiddenLaunchTypeSet.clear();
		this.hiddenLaunchTypeSet.addAll(Arrays.asList(launchTypeEnums));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().setTitle(R.string.add_launch_dialog);
		View view = inflater.inflate(R.layout.add_launch_dialog, container,
				false);
		final ListView list = (ListView) view.findViewById(R.id.list);
		// The adapter is looked up on every click, because the manager swaps adapters as the user
		// moves between levels.
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				((ClickableAdapter) list.getAdapter()).onItemClick(parent,
						view, position, id);
			}
		});

		manager = new AdapterManagerImpl(this, list, includeHomeApp);
		manager.setLaunchType(null);

		TextView textViewTitle = (TextView) view
				.findViewById(R.id.textViewTitle);
		textViewTitle.setText(R.string.add_launch_dialog);

		Button buttonBack = (Button) view.findViewById(R.id.buttonBack);
		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back closes the dialog once the list shows the type it was opened with. For
				// example, a dialog opened at SHORTCUT closes on back from the shortcut list, and
				// one opened with no type closes on back from the top level. Otherwise the current
				// adapter decides where to go.
				if (manager.getLaunchType() == launchType) {
					dismiss();
				} else {
					((ClickableAdapter) list.getAdapter()).onBack(
							AddLaunchDialogFragment.this, manager);
				}
			}
		});

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// When no launch type was set, this passes null again and the list stays at the top level.
		manager.setLaunchType(launchType);
	}

	@Override
	public void onAddLaunchResult(Launch launch) {
		if (listener != null) {
			listener.onAddLaunchResult(launch);
		}
	}

	public Set<LaunchTypeEnum> getHiddenLaunchTypeSet() {
		// DEFAULT is added to the shared set itself, not to a copy. After hideLaunchType clears
		// the set, the next call adds DEFAULT again.
		if (!showDefaultOption) {
			hiddenLaunchTypeSet.add(LaunchTypeEnum.DEFAULT);
		}

		return hiddenLaunchTypeSet;
	}

	public void setLaunchTypeTitle(LaunchTypeEnum launchTypeEnum, String title) {
		this.launchTypeTitleMap.put(launchTypeEnum, title);
	}

	public String getLaunchTypeTitle(LaunchTypeEnum launchTypeEnum) {
		String title = this.launchTypeTitleMap.get(launchTypeEnum);
		// A type with no title set here falls back to the enum's own title.
		if (title == null) {
			title = launchTypeEnum.getTitle();
		}
		return title;
	}

	public void setShowDefaultOption(boolean showDefaultOption) {
		this.showDefaultOption = showDefaultOption;
	}

	public void setLaunchType(LaunchTypeEnum launchType) {
		this.launchType = launchType;
	}
}

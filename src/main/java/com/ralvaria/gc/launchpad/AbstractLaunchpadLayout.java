/*
 * Base for launchpad layouts: subclasses give the layout resource and fill the recent-apps and
 * folder areas, each returning a map from every created view to the Launch it opens. The shared
 * createLaunchView inflates one item, sets its label, icon and size, and wires click and
 * long-click to the owning MainLaunchpadView. It returns null when a launch cannot be shown, and
 * callers skip those.
 */
package com.ralvaria.gc.launchpad;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralvaria.folder.Folder;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchContextEnum;
import com.ralvaria.gc.launch.LaunchExecutor;
import com.ralvaria.gc.launch.LaunchPropertyKey;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gclib.R;

import java.util.List;
import java.util.Map;

public abstract class AbstractLaunchpadLayout {

	private Context context;
	
	public AbstractLaunchpadLayout(Context context) {
		this.context = context;
	}
	
	public Context getContext() {
		return context;
	}

	protected abstract int getLayoutResource();
	
	protected abstract Map<View, Launch> initRecentApps(MainLaunchpadView launchpadView, 
			List<ActivityManager.RecentTaskInfo> apps, int width, int height);
	
	protected abstract Map<View, Launch> initItems(MainLaunchpadView launchpadView, 
			List<Folder> folders, int width, int height, Launch launch);
	
	/**
	 * Labels in the default label colour.
	 */
	protected View createLaunchView(MainLaunchpadView launchpadView, Launch launch,
			LayoutInflater inflater, int width, int height, boolean showLabels) {
		// Uses the key's fixed default, opaque black, rather than a colour set on any launch.
		return createLaunchView(launchpadView, launch, inflater, width, height, showLabels,
				LaunchPropertyKey.LP_LABEL_COLOR.getDefaultValue());
	}

	protected View createLaunchView(final MainLaunchpadView launchpadView, 
			final Launch launch, LayoutInflater inflater, int width, int height, 
			boolean showLabels, int color) {
		// EMPTY launches produce no view; the grid code treats them as row breaks instead.
		if (launch.getType() == LaunchTypeEnum.EMPTY) {
			return null;
		}
		// Inflated without attaching, so the caller decides which row or layout it joins.
		View itemView = inflater.inflate(R.layout.launch_pad_item, launchpadView, false);
		TextView text = (TextView) itemView.findViewById(R.id.textView1);
		text.setVisibility(showLabels ? View.VISIBLE : View.GONE);
		CharSequence title = launch.getTitle(context);
		// A missing or empty title drops the item even when labels are hidden.
		if (title == null || title.length() == 0) {
			return null;
		}
		text.setTextColor(color);
		text.setText(title);
		// Label size is a fifth of the icon height in pixels, e.g. height 100 gives 20 px.
		text.setTextSize(TypedValue.COMPLEX_UNIT_PX, height / 5.0F);
		ImageView imageView = (ImageView) itemView.findViewById(R.id.imageView1);
		Drawable icon = launchpadView.getDrawableCache().get(launch);
		// Icons come from the view's drawable cache, with a grey placeholder resource used on a
		// miss.
		if (icon == null) {
			icon = getContext().getResources().getDrawable(R.drawable.ic_android_grey600_48dp);
		}
		if (icon == null) {
			return null;
		}
		imageView.setImageDrawable(icon);
		imageView.getLayoutParams().width = width;
		imageView.getLayoutParams().height = height;
		itemView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The launchpad is hidden before the launch runs.
				launchpadView.hide(getContext());
				LaunchExecutor.execute(context, launch, LaunchContextEnum.LAUNCH_PAD, null);
			}
		});
		itemView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				launchpadView.showPopupMenu(v);
				// Returning true consumes the long press, so the click listener does not also run.
				return true;
			}
		});
		return itemView;
	}
}

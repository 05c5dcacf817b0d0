/*
 * Lays out the centred launchpad: a row of recent tasks with labels always shown, then each folder
 * as a title followed by rows of item views. Row width comes from the launch's LP_WIDTH, capped by
 * how many icons fit in 95% of the display width, and an EMPTY item starts a new row. Afterwards
 * the root view is resized, its width always set to fit the column count and its height only when
 * the rows exceed LP_HEIGHT.
 */
package com.ralvaria.gc.launchpad;

import android.app.ActivityManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvaria.folder.Folder;
import com.ralvaria.gc.DisplayUtil;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchPropertyKey;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gc.util.IconResizer;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gclib.R;
import com.ralvaria.slf.SLF;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CenterLaunchpadLayout extends AbstractLaunchpadLayout {
	
	public CenterLaunchpadLayout(Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.launchpad_view;
	}
	
	@Override
	protected Map<View, Launch> initRecentApps(MainLaunchpadView launchpadView, 
			List<ActivityManager.RecentTaskInfo> apps, int width, int height) {
		LinearLayout recentLayout = (LinearLayout) launchpadView.findViewById(R.id.recentLayout);
		recentLayout.setMinimumHeight(height);
		Map<View, Launch> launchpadMap = new HashMap<View, Launch>();
		LayoutInflater inflater = LayoutInflater.from(getContext());
		for (ActivityManager.RecentTaskInfo recentTaskInfo : apps) {
			// Each recent task becomes an APPLICATION launch; tasks whose view comes back null are
			// left out of both the layout and the map.
			Launch launch = new Launch(LaunchTypeEnum.APPLICATION);
			launch.setApplication(getContext(), recentTaskInfo);
			View itemView = createLaunchView(launchpadView, launch, inflater, width, 
					height, true);
			if (itemView != null) {
				recentLayout.addView(itemView);
				launchpadMap.put(itemView, launch);
			}
		}
		return launchpadMap;
	}
	
	@Override
	protected Map<View, Launch> initItems(MainLaunchpadView launchpadView, 
			List<Folder> folders, int width, int height, Launch launch) {
		int maxColumns = launch.getProperty(LaunchPropertyKey.LP_WIDTH);
		int maxRows = launch.getProperty(LaunchPropertyKey.LP_HEIGHT);
		LayoutInflater inflater = LayoutInflater.from(getContext());
		LinearLayout itemLayout = (LinearLayout) launchpadView.findViewById(R.id.itemLayout);
		Map<View, Launch> launchpadMap = new HashMap<View, Launch>();
		int maxWidth = DisplayUtil.getWidth(PropertiesRepository
				.getInstance(getContext()).getDisplay()) * 95 / 100;
		int maxHeight = DisplayUtil.getHeight(PropertiesRepository
				.getInstance(getContext()).getDisplay()) * 95 / 100;
		// Columns that fit: e.g. maxWidth 1026 from a 1080 display and width 96 with a 20 px gap
		// give 1026 / 116 = 8, then min with LP_WIDTH 5 leaves 5.
		int globalColumns = maxWidth / (width + IconResizer.convertDp2Px(getContext(), 10));
		maxColumns = Math.min(maxColumns, globalColumns);
		SLF.d("Column count: " + globalColumns);
		// Counts item rows only; folder titles and the no-folder placeholder are not included.
		int rowCount = 0;
		boolean showLabels = launch.getProperty(LaunchPropertyKey.LP_SHOW_LABELS);
		View root = launchpadView.findViewById(R.id.root);
		int color = launch.getProperty(LaunchPropertyKey.LP_LABEL_COLOR);
		for (Folder folder : folders) {
			TextView textView = new TextView(getContext());
			textView.setText(folder.getName());
			textView.setBackgroundResource(R.drawable.launchpad_title);
			textView.setTextColor(color);
			itemLayout.addView(textView);
			// An empty folder still gets one blank row of the icon height below its title.
			if (folder.getItems().isEmpty()) {
				LinearLayout lpRowView = new LinearLayout(getContext());
				lpRowView.setMinimumHeight(height);
				lpRowView.setOrientation(LinearLayout.HORIZONTAL);
				itemLayout.addView(lpRowView);
				rowCount++;
			} else {
				int columnCount = 0;
				LinearLayout lpRowView = null;
				for (Launch item : folder.getItems()) {
					// An EMPTY item ends the current row, so the next shown item starts a new one.
					if (item.getType() == LaunchTypeEnum.EMPTY) {
						columnCount = 0;
						continue;
					}
					if (columnCount == 0) {
						lpRowView = new LinearLayout(getContext());
						lpRowView.setOrientation(LinearLayout.HORIZONTAL);
						lpRowView.setLayoutParams(new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
						lpRowView.setMinimumHeight(height);
						itemLayout.addView(lpRowView);
						rowCount++;
					}
					View itemView = createLaunchView(launchpadView, 
							item, inflater, width, height, showLabels, color);
					// Only views actually created advance the column; at maxColumns it wraps to 0,
					// so with 5 columns the sixth item opens row two.
					if (itemView != null) {
						lpRowView.addView(itemView);
						launchpadMap.put(itemView, item);
						columnCount++;
						columnCount = columnCount % maxColumns;
					} 
				}
			}
		}
		// With no folders, a grey header with the LAUNCHPAD title and one blank row fill the area.
		if (folders.isEmpty()) {
			TextView textView = new TextView(getContext());
			textView.setText(LaunchTypeEnum.LAUNCHPAD.getTitle());
			textView.setBackgroundResource(R.drawable.launchpad_title);
			textView.setTextColor(getContext().getResources().getColor(
					android.R.color.darker_gray));
			itemLayout.addView(textView);
			LinearLayout lpRowView = new LinearLayout(getContext());
			lpRowView.setMinimumHeight(height);
			lpRowView.setOrientation(LinearLayout.HORIZONTAL);
			itemLayout.addView(lpRowView);
		}
		// Width fits the columns plus gaps, e.g. width 96 and 5 columns give 480 plus the pixels
		// for 55 dp.
		int newWidth = 
				width * maxColumns + IconResizer.convertDp2Px(getContext(), maxColumns * 10 + 5);
		if (rowCount > maxRows) {
			// Height is limited only when rows exceed maxRows: e.g. 5 rows of height 96 give 720
			// plus the pixels for 55 dp, capped at 95% of the display height.
			int newHeight = Math.min(maxHeight, (int)(maxRows * height * 1.5 + IconResizer.convertDp2Px(getContext(), maxRows * 10 + 5)));
			root.getLayoutParams().height = newHeight;
		}
		root.getLayoutParams().width = newWidth;
		return launchpadMap;
	}
}

package com.ralvaria.gc.launchpad;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupMenu;

import com.ralvaria.folder.Folder;
import com.ralvaria.folder.FolderManager;
import com.ralvaria.gc.launch.ApplicationCycleManager;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchPropertiesListener;
import com.ralvaria.gc.launch.LaunchPropertyKey;
import com.ralvaria.gc.util.IconResizer;
import com.ralvaria.gc.util.ProcessUtil;
import com.ralvaria.gclib.R;
import com.ralvaria.slf.SLF;
import com.ralvaria.view.LaunchpadSettingsActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Full-screen overlay that shows the launchpad of the listener's launch. The pad sits at the
 * launch's position; a touch anywhere else hides it.
 */
public class MainLaunchpadView extends FrameLayout {

	private LaunchPropertiesListener launchPropertiesListener;
	/**
	 * Guards hide, so removeView is called only on a view that was added.
	 */
	private boolean shown;

	/**
	 * Icons by launch (identity: Launch has no equals). A launch without an icon here gets it
	 * loaded on the first get, so the recent apps, which the layouts create, get theirs too.
	 */
	private final Map<Launch, Drawable> drawableCache = new HashMap<Launch, Drawable>() {
		// Only get loads icons; containsKey and the other methods see cached ones only. A launch
		// whose icon comes back null is asked again on every get.
		@Override
		public Drawable get(Object key) {
			Drawable icon = super.get(key);
			if (icon == null) {
				icon = ((Launch) key).getIconDrawable(getContext());
				if (icon != null) {
					put((Launch) key, icon);
				}
			}
			return icon;
		}
	};

	public MainLaunchpadView(Context context) {
		super(context);
	}

	public Map<Launch, Drawable> getDrawableCache() {
		return drawableCache;
	}

	public void setLaunchPropertiesListener(LaunchPropertiesListener launchPropertiesListener) {
		this.launchPropertiesListener = launchPropertiesListener;
	}

	/**
	 * Rebuilds the pad from the listener's launch and adds it to the window manager, replacing the
	 * one on screen if there is one.
	 */
	public void show(Context context) {
		// hide first, since the window manager refuses to add a view that is already added.
		// removeAllViews then drops the old pad.
		hide(context);
		removeAllViews();
		Launch launch = launchPropertiesListener.getLaunch();
		LaunchpadTypeEnum position = launch.getProperty(LaunchPropertyKey.POSITION);
		SLF.v("Launchpad show: " + position);
		AbstractLaunchpadLayout layout;
		int gravity;
		// Corners and the top take the layout of the nearest side; the pad still sits where the
		// position says.
		switch (position) {
		case LEFT:
			layout = new LeftLaunchpadLayout(context);
			gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
			break;
		case TOP_LEFT:
			layout = new LeftLaunchpadLayout(context);
			gravity = Gravity.LEFT | Gravity.TOP;
			break;
		case BOTTOM_LEFT:
			layout = new LeftLaunchpadLayout(context);
			gravity = Gravity.LEFT | Gravity.BOTTOM;
			break;
		case RIGHT:
			layout = new RightLaunchpadLayout(context);
			gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			break;
		case TOP_RIGHT:
			layout = new RightLaunchpadLayout(context);
			gravity = Gravity.RIGHT | Gravity.TOP;
			break;
		case BOTTOM_RIGHT:
			layout = new RightLaunchpadLayout(context);
			gravity = Gravity.RIGHT | Gravity.BOTTOM;
			break;
		case TOP:
			layout = new BottomLaunchpadLayout(context);
			gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
			break;
		case BOTTOM:
			layout = new BottomLaunchpadLayout(context);
			gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
			break;
		// Any other position gets the centre layout.
		default:
			layout = new CenterLaunchpadLayout(context);
			gravity = Gravity.CENTER;
		}
		LayoutInflater.from(context).inflate(layout.getLayoutResource(), this, true);
		// The only child, since removeAllViews emptied this view before inflating.
		View pad = getChildAt(0);
		((FrameLayout.LayoutParams) pad.getLayoutParams()).gravity = gravity;
		pad.setBackgroundColor(launch.getProperty(LaunchPropertyKey.LP_BACKGROUND));
		// Touches on the pad itself must not reach this view, which hides on any touch it gets.
		pad.setClickable(true);

		// The folders in the folder manager's order (the user's, by dragging), not the set's.
		Set<Long> folderIds = launch.getProperty(LaunchPropertyKey.FOLDERS_KEY);
		List<Folder> folders = new ArrayList<Folder>();
		List<Launch> items = new ArrayList<Launch>();
		for (Folder folder : FolderManager.getFolders(context)) {
			if (folderIds.contains(folder.getId())) {
				folders.add(folder);
				items.addAll(folder.getItems());
			}
		}
		// Icons of launches no longer in the folders, earlier recent apps among them, are dropped.
		drawableCache.keySet().retainAll(items);
		// A count of 0 or less skips the recent task query.
		int recentCount = launch.getProperty(LaunchPropertyKey.LP_RECENT_COUNT);
		List<ActivityManager.RecentTaskInfo> recentApps = recentCount > 0
				? ApplicationCycleManager.getRecentList(context, false, recentCount)
				: Collections.<ActivityManager.RecentTaskInfo>emptyList();
		// ICON_SIZE is in dp. The same pixel size is used for width and height.
		int iconSize = IconResizer.convertDp2Px(context, launch.getProperty(LaunchPropertyKey.ICON_SIZE));
		layout.initItems(this, folders, iconSize, iconSize, launch);
		layout.initRecentApps(this, recentApps, iconSize, iconSize);

		// Full screen, so every touch outside the pad lands here. Not focusable, so key input
		// stays with the app below.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.TYPE_SYSTEM_ALERT,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
		((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).addView(this, params);
		// Set only after addView returns, so a failed add leaves hide doing nothing.
		shown = true;
		// Trigger touches are not consumed while the pad is up.
		ProcessUtil.setLaunchPadStarted(true);
	}

	public void hide(Context context) {
		if (shown) {
			((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).removeView(this);
			shown = false;
			ProcessUtil.setLaunchPadStarted(false);
		}
	}

	/**
	 * A touch that no item or pad took is outside the pad.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Only the down event hides; returning true takes the rest of that gesture.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			hide(getContext());
		}
		return true;
	}

	/**
	 * Long press on an item: a menu whose entry opens the settings of this launchpad.
	 */
	public void showPopupMenu(View anchor) {
		PopupMenu popupMenu = new PopupMenu(getContext(), anchor);
		popupMenu.inflate(R.menu.launchpad_popup_menu);
		popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Hidden first so the overlay does not cover the settings activity.
				hide(getContext());
				// The settings change the launch through the same listener, which saves it.
				LaunchpadSettingsActivity.setLaunchPropertiesListener(launchPropertiesListener);
				Intent intent = new Intent("com.ralvaria.LaunchpadSettings");
				intent.setClass(getContext(), LaunchpadSettingsActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				getContext().startActivity(intent);
				return true;
			}
		});
		popupMenu.show();
	}
}

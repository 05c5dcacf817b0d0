/*
 * Fills the left variant of the launchpad. Recent tasks become application launch views in one
 * strip, and every folder item is added in turn to a single item layout. After the items are in
 * place, the root view is sized to one icon column wide and to a height estimated from the item
 * count. That height is applied only while it stays under the display height. Both init methods
 * return a map from each added view to its Launch and skip views that createLaunchView returns as
 * null.
 */
package com.ralvaria.gc.launchpad;

import android.app.ActivityManager;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ralvaria.folder.Folder;
import com.ralvaria.gc.DisplayUtil;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchPropertyKey;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gc.util.IconResizer;
import com.ralvaria.gc.util.PropertiesRepository;
import com.ralvaria.gclib.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LeftLaunchpadLayout extends AbstractLaunchpadLayout {

    public LeftLaunchpadLayout(Context context) {
        super(context);
    }


    protected int getLayoutResource() {
        return R.layout.launchpad_left_view;
    }

    @Override
    protected Map<View, Launch> initRecentApps(MainLaunchpadView launchpadView, List<ActivityManager.RecentTaskInfo> recentTasks, int iconWidth, int iconHeight) {
        LinearLayout recentLayout = (LinearLayout) launchpadView.findViewById(R.id.recentRootLayout);

        Map<View, Launch> recentViews = new HashMap<View, Launch>();

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());

        for (ActivityManager.RecentTaskInfo recentTask : recentTasks) {
            Launch launch = new Launch(LaunchTypeEnum.APPLICATION);
            // Each recent task becomes a new APPLICATION launch, shown with labels regardless of
            // LP_SHOW_LABELS.
            launch.setApplication(getContext(), recentTask);
            View itemView = createLaunchView(launchpadView, launch, layoutInflater, iconWidth, iconHeight, true);

            if (itemView != null) {
                recentLayout.addView(itemView);
                recentViews.put(itemView, launch);
            }
        }

        // Minimum width is taken from iconHeight and is set even when no recent view was added.
        recentLayout.setMinimumWidth(iconHeight);

        return recentViews;
    }

    protected Map<View, Launch> initItems(MainLaunchpadView launchpadView, List<Folder> folders, int iconWidth, int iconHeight, Launch launchpadLaunch) {
        LinearLayout itemLayout = (LinearLayout) launchpadView.findViewById(R.id.itemLayout);

        Map<View, Launch> launchViews = new HashMap<View, Launch>();

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());

        boolean showLabels = launchpadLaunch.getProperty(LaunchPropertyKey.LP_SHOW_LABELS);


        for (Folder f : folders) {
            for (Launch launch : f.getItems()) {
                // Folder order and item order are kept, so the column lists all items of the first
                // folder before the next; EMPTY items get no special handling here.
                View itemView = createLaunchView(launchpadView, launch, layoutInflater, iconWidth, iconHeight, showLabels);
                if (itemView != null) {
                    itemLayout.addView(itemView);
                    launchViews.put(itemView, launch);
                }
            }
        }

        //HACK: attempt to try to fit width and height correctly
        int columns = 1;
        // At least four rows are assumed, so a short list still reserves room for four icons.
        // Three items give rows = 4 and ten items give rows = 10.
        int rows = Math.max(4, launchViews.size());
        // One icon width plus 15 dp of padding; the params object of root is changed in place, so
        // root must already have layout params.
        int width = iconWidth * columns + IconResizer.convertDp2Px(getContext(), 15);
        launchpadView.findViewById(R.id.root).getLayoutParams().width = width;

        PropertiesRepository properties = PropertiesRepository.getInstance(getContext());

        Display display = properties.getDisplay();
        // Each row counts 1.2 icon heights for the label plus 15 dp, with 20 dp more overall. With
        // iconHeight 100 px and rows 4: 100*4*1.2 = 480 px plus convertDp2Px of 80 dp.
        int height = (int) (iconHeight * rows*1.2f + IconResizer.convertDp2Px(getContext(), rows * 15 + 20)); //1.2 for text height

        // When the estimate reaches the display height, root keeps the height from its layout.
        if (height < DisplayUtil.getHeight(display)) {
            launchpadView.findViewById(R.id.root).getLayoutParams().height = height;
        }

        return launchViews;
    }
}

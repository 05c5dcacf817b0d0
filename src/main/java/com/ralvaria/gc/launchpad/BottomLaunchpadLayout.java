/*
 * Fills the bottom variant of the launchpad from its own layout resource. Recent tasks become a
 * strip of application launch views, and folder items are laid out in horizontal rows that EMPTY
 * items break up. Each init method returns a map from every added view to the Launch it shows. A
 * view that createLaunchView returns as null is skipped and left out of that map.
 */
package com.ralvaria.gc.launchpad;

import android.app.ActivityManager;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ralvaria.folder.Folder;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchPropertyKey;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gclib.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BottomLaunchpadLayout extends AbstractLaunchpadLayout {

    public BottomLaunchpadLayout(Context context) {
        super(context);
    }

    /**
     * Layout inflated for this variant; it must contain recentRootLayout, itemContainer and
     * itemLayout as LinearLayouts, since the init methods cast them.
     */
    protected int getLayoutResource() {
        return R.layout.launchpad_bottom_view;
    }

    @Override
    protected Map<View, Launch> initRecentApps(MainLaunchpadView launchpadView, List<ActivityManager.RecentTaskInfo> recentTasks, int iconWidth, int iconHeight) {
        LinearLayout recentLayout = (LinearLayout) launchpadView.findViewById(R.id.recentRootLayout);

        Map<View, Launch> recentViews = new HashMap<View, Launch>();

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());

        for (ActivityManager.RecentTaskInfo recentTask : recentTasks) {
            // Each recent task is wrapped in a fresh APPLICATION launch, and its labels are always
            // shown (true) whatever LP_SHOW_LABELS says.
            Launch launch = new Launch(LaunchTypeEnum.APPLICATION);
            launch.setApplication(getContext(), recentTask);
            View itemView = createLaunchView(launchpadView, launch, layoutInflater, iconWidth, iconHeight, true);

            if (itemView != null) {
                recentLayout.addView(itemView);
                recentViews.put(itemView, launch);
            }
        }

        // The strip is held one icon tall only when at least one recent view was added; with no
        // views it keeps the size the layout gives it.
        if (!recentViews.isEmpty()) {
            recentLayout.setMinimumHeight(iconHeight);
        }

        return recentViews;
    }

    protected Map<View, Launch> initItems(MainLaunchpadView launchpadView, List<Folder> folders, int iconWidth, int iconHeight, Launch launchpadLaunch) {
        LinearLayout containerLayout = (LinearLayout) launchpadView.findViewById(R.id.itemContainer);
        // The current row starts as the row already in the inflated layout, so items before the
        // first EMPTY go there.
        LinearLayout rowLayout = (LinearLayout) launchpadView.findViewById(R.id.itemLayout);

        Map<View, Launch> launchViews = new HashMap<View, Launch>();

        LayoutInflater layoutInflater = LayoutInflater.from(getContext());

        boolean showLabels = launchpadLaunch.getProperty(LaunchPropertyKey.LP_SHOW_LABELS);


        for (Folder f : folders) {
            for (Launch launch : f.getItems()) {

                // an EMPTY item starts a new row, added to the container once it holds a view
                if (launch.getType() == LaunchTypeEnum.EMPTY) {
                    // The new row stays detached until a visible item needs it, so back-to-back or
                    // trailing EMPTY items leave no empty rows. For A, EMPTY, B, C, EMPTY: A goes
                    // in itemLayout, B and C go in one new row, and the last row is never
                    // attached.
                    rowLayout = new LinearLayout(getContext());
                    rowLayout.setOrientation(LinearLayout.HORIZONTAL);
                    rowLayout.setMinimumHeight(iconHeight);
                    rowLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

                } else {

                    View itemView = createLaunchView(launchpadView, launch, layoutInflater, iconWidth, iconHeight, showLabels);
                    if (itemView != null) {
                        // Only rows built in this loop and not yet attached have no parent; the
                        // starting row was found inside the launchpad view, so it already has one.
                        if (rowLayout.getParent() == null) {
                            containerLayout.addView(rowLayout);
                        }

                        rowLayout.addView(itemView);
                        launchViews.put(itemView, launch);
                    }
                }
            }
        }

        return launchViews;
    }
}

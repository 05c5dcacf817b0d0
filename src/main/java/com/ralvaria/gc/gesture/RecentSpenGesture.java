package com.ralvaria.gc.gesture;

import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gc.launchpad.LaunchpadTypeEnum;
import com.ralvaria.gc.trigger.TriggerEnum;

/**
 * Single-touch pen gesture for pattern "U" that opens the launchpad at the bottom. It is
 * recognized only when started from the bottom zone.
 */
public class RecentSpenGesture extends DefaultGesture {

    public RecentSpenGesture() {
        // set name
        super.setName("Menu");

        // single touch gesture
        super.setPointCount(1);

        // parse the gesture
        super.parse("U", true);

        // meta state
        super.setMetastate(1);

        // launchpad
        Launch launch = new Launch(LaunchTypeEnum.LAUNCHPAD);
        launch.setLaunchpadPosition(LaunchpadTypeEnum.BOTTOM);
        super.setLaunch(launch);

        // specify where the gesture must start in order to be recognized
        this.setStartingZones(TriggerEnum.BOTTOM);
    }
}

/*
 * Default one-pointer gesture with path "R" that opens the launchpad on the left, with its
 * starting zone set to the left center third trigger.
 */
package com.ralvaria.gc.gesture;

import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gc.launchpad.LaunchpadTypeEnum;
import com.ralvaria.gc.trigger.TriggerEnum;

public class LaunchPadSingletouchGesture extends DefaultGesture {
    public LaunchPadSingletouchGesture() {
        super();
        super.setPointCount(1);
        super.setName("LaunchPad");
        super.parse("R", false);

        Launch launch = new Launch(LaunchTypeEnum.LAUNCHPAD);
        launch.setLaunchpadPosition(LaunchpadTypeEnum.LEFT);
        super.setLaunch(launch);

        setStartingZones(TriggerEnum.LEFT_CENTER_THIRD);
    }
}

/*
 * Built-in one-finger LaunchBar gesture with path "D-R" that opens the launchpad at the BOTTOM
 * position.
 */
package com.ralvaria.gc.gesture;

import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gc.launchpad.LaunchpadTypeEnum;
import com.ralvaria.gc.trigger.TriggerEnum;

public class BottomPadSingletouchGesture extends DefaultGesture {
    
    public BottomPadSingletouchGesture() {
        super.setPointCount(1);
        super.setName("LaunchBar");
        super.parse("D-R", false);
        Launch launch = new Launch(LaunchTypeEnum.LAUNCHPAD);
        launch.setLaunchpadPosition(LaunchpadTypeEnum.BOTTOM);
        super.setLaunch(launch);
        // Only strokes starting in LEFT_CENTER_THIRD count, the same zone the one-finger Alt-Tab
        // gesture uses.
        this.setStartingZones(TriggerEnum.LEFT_CENTER_THIRD);
    }
    
}

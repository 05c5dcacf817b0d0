/*
 * Built-in three-finger gesture with path "U" that opens the launchpad at the BOTTOM position
 * instead of running an action.
 */
package com.ralvaria.gc.gesture;

import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gc.launchpad.LaunchpadTypeEnum;
import com.ralvaria.gc.trigger.TriggerEnum;

public class BottomPadGesture extends DefaultGesture {
    
    public BottomPadGesture() {
        super.setPointCount(3);
        super.setName("LaunchBar");
        super.parse("U", false);
        Launch launch = new Launch(LaunchTypeEnum.LAUNCHPAD);
        launch.setLaunchpadPosition(LaunchpadTypeEnum.BOTTOM);
        super.setLaunch(launch);
        // The border is not required by default; calling setBorderRequired(true) limits the start
        // to the BOTTOM zone.
        setBorderRequired(false);
    }
    
    @Override
    public void setBorderRequired(boolean required) {
        this.setStartingZones(required ? TriggerEnum.BOTTOM : TriggerEnum.NONE);
    }
    
}

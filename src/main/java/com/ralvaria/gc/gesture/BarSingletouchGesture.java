/*
 * Built-in one-finger Status Bar gesture with path "U-L". It runs TOGGLE_BAR and counts only when
 * started in the RIGHT_TOP_THIRD zone.
 */
package com.ralvaria.gc.gesture;

import com.ralvaria.gc.launch.ActionEnum;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gc.trigger.TriggerEnum;

public class BarSingletouchGesture extends DefaultGesture {
    
    public BarSingletouchGesture() {
        super.setPointCount(1);
        super.setName("Status Bar");
        super.parse("U-L", false);
        Launch launch = new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(ActionEnum.TOGGLE_BAR);
        super.setLaunch(launch);
        this.setStartingZones(TriggerEnum.RIGHT_TOP_THIRD);
    }
    
}

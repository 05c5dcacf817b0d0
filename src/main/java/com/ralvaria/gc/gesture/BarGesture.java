/*
 * Built-in four-finger gesture with path "U" that toggles the status bar through the TOGGLE_BAR
 * action.
 */
package com.ralvaria.gc.gesture;

import com.ralvaria.gc.launch.ActionEnum;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gc.trigger.TriggerEnum;

public class BarGesture extends DefaultGesture {
    
    public BarGesture() {
        super.setPointCount(4);
        super.setName("Status Bar");
        super.parse("U", false);
        Launch launch = new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(ActionEnum.TOGGLE_BAR);
        super.setLaunch(launch);
        // Unlike BackGesture, the border is required by default, so the stroke must start in the
        // BOTTOM zone.
        setBorderRequired(true);
    }

    @Override
    public void setBorderRequired(boolean required) {
        this.setStartingZones(required ? TriggerEnum.BOTTOM : TriggerEnum.NONE);
    }
    
}

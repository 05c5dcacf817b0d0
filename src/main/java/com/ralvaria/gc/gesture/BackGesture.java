/*
 * Built-in three-finger gesture with path "D" that runs the BACK action.
 */
package com.ralvaria.gc.gesture;

import com.ralvaria.gc.launch.ActionEnum;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gc.trigger.TriggerEnum;

public class BackGesture extends DefaultGesture {
    
    public BackGesture() {
        super.setPointCount(3);
        super.setName("Back");
        super.parse("D", false);
        Launch launch = new Launch(LaunchTypeEnum.ACTION); // executes the back action
        launch.setAction(ActionEnum.BACK);
        super.setLaunch(launch);
        // This runs the override below, so by default the starting zone is NONE and no border is
        // required.
        setBorderRequired(false);
    }

    @Override
    public void setBorderRequired(boolean required) {
        // Requiring the border limits the start to the TOP zone; otherwise the zone is NONE.
        this.setStartingZones(required ? TriggerEnum.TOP : TriggerEnum.NONE);
    }
    
}

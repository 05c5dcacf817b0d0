/*
 * Built-in one-finger Back gesture with path "L" that runs the BACK action.
 */
package com.ralvaria.gc.gesture;

import com.ralvaria.gc.launch.ActionEnum;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gc.trigger.TriggerEnum;

public class BackSingletouchGesture extends DefaultGesture {
    
    public BackSingletouchGesture() {
        super.setPointCount(1);
        super.setName("Back");
        super.parse("L", false);
        Launch launch = new Launch(LaunchTypeEnum.ACTION); // executes the back action
        launch.setAction(ActionEnum.BACK);
        super.setLaunch(launch);
        // Only strokes that start in RIGHT_TOP_THIRD count; this is the same zone the one-finger
        // Status Bar gesture uses with its path "U-L".
        this.setStartingZones(TriggerEnum.RIGHT_TOP_THIRD);
    }
    
}

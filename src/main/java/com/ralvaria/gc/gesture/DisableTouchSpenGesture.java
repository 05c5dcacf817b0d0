/*
 * Built-in one-point gesture with path "R-DL-R-UL" that runs the DISABLE_TOUCH action. It passes
 * true to parse and sets metastate 1.
 */
package com.ralvaria.gc.gesture;

import com.ralvaria.gc.launch.ActionEnum;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;

public class DisableTouchSpenGesture extends DefaultGesture {
    
    public DisableTouchSpenGesture() {
        super.setName("Disable Finger Touch");
        super.setPointCount(1);
        super.parse("R-DL-R-UL", true);
        super.setMetastate(1);
        Launch launch = new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(ActionEnum.DISABLE_TOUCH);
        super.setLaunch(launch);
    }
    
}

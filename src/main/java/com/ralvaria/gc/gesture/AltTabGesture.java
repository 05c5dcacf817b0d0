/*
 * Built-in four-finger gesture with the path string "T-T" that runs the ALT_TAB action; all of its
 * settings are fixed in the constructor.
 */
package com.ralvaria.gc.gesture;

import com.ralvaria.gc.launch.ActionEnum;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;

public class AltTabGesture extends DefaultGesture {
    
    public AltTabGesture() {
        super.setPointCount(4);
        super.setName("Alt-Tab");
        super.parse("T-T", false);
        Launch launch = new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(ActionEnum.ALT_TAB);
        super.setLaunch(launch);
    }
    
}

/*
 * Built-in five-finger gesture with path "E" that runs TOGGLE_BAR; its name is taken from that
 * action's title rather than from a fixed string.
 */
package com.ralvaria.gc.gesture;

import com.ralvaria.gc.launch.ActionEnum;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;

public class FullScreenGesture extends DefaultGesture {
    
    public FullScreenGesture() {
        super.setPointCount(5);
        super.setName(ActionEnum.TOGGLE_BAR.getTitle());
        super.parse("E", false);
        Launch launch = new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(ActionEnum.TOGGLE_BAR);
        super.setLaunch(launch);
    }
    
}

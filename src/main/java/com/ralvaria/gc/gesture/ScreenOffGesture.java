/*
 * Defines a preset five-pointer gesture named Screen Off: the constructor parses its stroke
 * pattern with the flag off and binds an action-type Launch carrying ActionEnum.SCREEN_OFF.
 */
package com.ralvaria.gc.gesture;

import com.ralvaria.gc.launch.ActionEnum;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;

public class ScreenOffGesture extends DefaultGesture {

    public ScreenOffGesture() {
        // five finger gesture
        super.setPointCount(5);

        // set name
        super.setName("Screen Off");

        // parse the gesture
        super.parse("CCW", false);

        // action
        Launch launch = new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(ActionEnum.SCREEN_OFF);
        super.setLaunch(launch);
    }
}

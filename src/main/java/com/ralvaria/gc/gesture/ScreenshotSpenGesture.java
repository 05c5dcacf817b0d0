/*
 * Defines a preset single-pointer gesture: the constructor sets its name and pointer count, parses
 * its stroke pattern, sets metastate 1 and attaches an action-type Launch with the screenshot
 * action constant.
 */
package com.ralvaria.gc.gesture;

import com.ralvaria.gc.launch.ActionEnum;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;

public class ScreenshotSpenGesture extends DefaultGesture {

    public ScreenshotSpenGesture() {
        // set name
        super.setName("Samsung Screenshot");

        // single touch gesture
        super.setPointCount(1);

        // parse the gesture
        super.parse("H", true);

        // meta state
        super.setMetastate(1);

        // action
        Launch launch = new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(ActionEnum.SAMSUNG_SCREENSHOT);
        super.setLaunch(launch);
    }
}

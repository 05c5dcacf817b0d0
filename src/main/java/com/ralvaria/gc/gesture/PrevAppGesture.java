/*
 * Defines a preset four-pointer gesture named Previous App: the constructor parses its stroke
 * pattern with the flag off and binds an action-type Launch carrying ActionEnum.APP_PREVIOUS.
 */
package com.ralvaria.gc.gesture;

import com.ralvaria.gc.launch.ActionEnum;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;

public class PrevAppGesture extends DefaultGesture {

    public PrevAppGesture() {
        // four finger swipe
        super.setPointCount(4);

        // set name
        super.setName("Previous App");

        // parse the gesture
        super.parse("R", false);

        // action
        Launch launch = new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(ActionEnum.APP_PREVIOUS);
        super.setLaunch(launch);
    }
}

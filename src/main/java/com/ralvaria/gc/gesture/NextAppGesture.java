/*
 * Defines a preset four-pointer gesture named Next App: the constructor parses its stroke pattern
 * with the flag off and binds an action-type Launch carrying ActionEnum.APP_NEXT.
 */
package com.ralvaria.gc.gesture;

import com.ralvaria.gc.launch.ActionEnum;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;

public class NextAppGesture extends DefaultGesture {

    public NextAppGesture() {
        // four finger gesture
        super.setPointCount(4);

        // set name
        super.setName("Next App");

        // parse the gesture
        super.parse("L", false);

        // action
        Launch launch = new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(ActionEnum.APP_NEXT);
        super.setLaunch(launch);
    }
}

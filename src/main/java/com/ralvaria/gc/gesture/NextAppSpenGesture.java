package com.ralvaria.gc.gesture;

import com.ralvaria.gc.launch.ActionEnum;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gc.trigger.TriggerEnum;

/**
 * Single-touch pen version of the next-app gesture. It fires only when the stroke starts in the
 * right center third of the screen.
 */
public class NextAppSpenGesture extends DefaultGesture {

    public NextAppSpenGesture() {
        // set name
        super.setName("Next");

        // single touch gesture
        super.setPointCount(1);

        // parse the gesture
        super.parse("L", true);

        // meta state
        super.setMetastate(1);

        // action
        Launch launch = new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(ActionEnum.APP_NEXT);
        super.setLaunch(launch);

        // specify where the gesture must start in order to be recognized
        this.setStartingZones(TriggerEnum.RIGHT_CENTER_THIRD);
    }
}

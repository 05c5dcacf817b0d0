package com.ralvaria.gc.gesture;

import com.ralvaria.gc.launch.ActionEnum;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gc.trigger.TriggerEnum;

/**
 * Single-touch screen-off gesture for pattern "U". It fires only when the stroke starts in the
 * right top third of the screen.
 */
public class ScreenOffSingletouchGesture extends DefaultGesture {

    public ScreenOffSingletouchGesture() {
        // single touch gesture
        super.setPointCount(1);

        // set name
        super.setName("Screen Off");

        // parse the gesture
        super.parse("U", false);

        // action
        Launch launch = new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(ActionEnum.SCREEN_OFF);
        super.setLaunch(launch);

        // specify where the gesture must start in order to be recognized
        this.setStartingZones(TriggerEnum.RIGHT_TOP_THIRD);
    }
}

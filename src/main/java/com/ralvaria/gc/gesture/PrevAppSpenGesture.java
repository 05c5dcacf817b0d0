package com.ralvaria.gc.gesture;

import com.ralvaria.gc.launch.ActionEnum;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gc.trigger.TriggerEnum;

/**
 * Single-touch pen gesture for the previous app. It fires only when the stroke starts in the left
 * center third of the screen.
 */
public class PrevAppSpenGesture extends DefaultGesture {

    public PrevAppSpenGesture() {
        // gesture name
        super.setName("Prev");

        // single touch gesture
        super.setPointCount(1);

        // parse the gesture
        super.parse("R", true);

        // meta state
        super.setMetastate(1);

        // action
        Launch launch = new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(ActionEnum.APP_PREVIOUS);
        super.setLaunch(launch);

        // specify where the gesture must start in order to be recognized
        this.setStartingZones(TriggerEnum.LEFT_CENTER_THIRD);
    }
}

package com.ralvaria.gc.gesture;

import com.ralvaria.gc.launch.ActionEnum;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gc.trigger.TriggerEnum;
import com.ralvaria.gc.util.TriStateEnum;

/**
 * Pen gesture that pauses gesture handling. It stays active while suspended, so it still fires
 * after a pause.
 */
public class PauseSpenGesture extends DefaultGesture {

    public PauseSpenGesture() {
        // set name
        super.setName("Pause Gestures");

        // single touch gesture
        super.setPointCount(1);

        // parse the gesture
        super.parse("D", true);

        // meta state
        super.setMetastate(1);

        // specify where the gesture must start in order to be recognized
        super.setStartingZones(TriggerEnum.TOP);

        // gesture will activate even when GC paused
        setActiveOnSuspension(TriStateEnum.TRUE);

        // action
        Launch launch = new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(ActionEnum.PAUSE_GC);
        super.setLaunch(launch);
    }

    /**
     * Ignores the requested value and always turns the border requirement off, so settings cannot
     * turn it on.
     */
    @Override
    public void setBorderRequired(boolean enabled) {
        super.setBorderRequired(false);
    }
}

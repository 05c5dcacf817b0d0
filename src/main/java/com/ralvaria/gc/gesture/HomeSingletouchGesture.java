/*
 * Default one-pointer gesture with path "D-L" that launches the home action, with its starting
 * zone set to the right top third trigger.
 */
package com.ralvaria.gc.gesture;

import com.ralvaria.gc.launch.ActionEnum;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gc.trigger.TriggerEnum;

public class HomeSingletouchGesture extends DefaultGesture {
    public HomeSingletouchGesture() {
        super();
        super.setPointCount(1);
        super.setName("Home");
        super.parse("D-L", false);

        Launch launch = new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(ActionEnum.HOME);
        super.setLaunch(launch);

        setStartingZones(TriggerEnum.RIGHT_TOP_THIRD);
    }
}

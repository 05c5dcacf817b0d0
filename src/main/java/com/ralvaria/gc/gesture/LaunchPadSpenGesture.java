/*
 * Defines a preset single-pointer gesture named LaunchPad: the constructor sets the pointer count,
 * parses its stroke pattern, sets metastate 1 and attaches a Launch that opens the launchpad at
 * CENTER.
 */
package com.ralvaria.gc.gesture;

import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gc.launchpad.LaunchpadTypeEnum;

public class LaunchPadSpenGesture extends DefaultGesture {

    public LaunchPadSpenGesture() {
        // set name
        super.setName("LaunchPad");

        // single touch gesture
        super.setPointCount(1);

        // parse the gesture
        super.parse("DR-UR", true);

        // meta state
        super.setMetastate(1);

        // launchpad
        Launch launch = new Launch(LaunchTypeEnum.LAUNCHPAD);
        launch.setLaunchpadPosition(LaunchpadTypeEnum.CENTER);
        super.setLaunch(launch);
    }
}

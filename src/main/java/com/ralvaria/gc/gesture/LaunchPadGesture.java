/*
 * Default four-pointer gesture with path "E" that opens the launchpad in its center position; the
 * repository creates it among the non-Spen defaults.
 */
package com.ralvaria.gc.gesture;

import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gc.launchpad.LaunchpadTypeEnum;

public class LaunchPadGesture extends DefaultGesture {
    public LaunchPadGesture() {
        super();
        super.setPointCount(4);
        super.setName("LaunchPad");
        super.parse("E", false);

        Launch launch = new Launch(LaunchTypeEnum.LAUNCHPAD);
        launch.setLaunchpadPosition(LaunchpadTypeEnum.CENTER);
        super.setLaunch(launch);
    }
}

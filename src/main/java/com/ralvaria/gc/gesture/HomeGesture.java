/*
 * Default four-pointer gesture, parsed from path "P", that launches the home action and takes its
 * display name from that action's title.
 */
package com.ralvaria.gc.gesture;

import com.ralvaria.gc.launch.ActionEnum;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;

public class HomeGesture extends DefaultGesture {
    public HomeGesture() {
        super();
        super.setPointCount(4);
        super.setName(ActionEnum.HOME.getTitle());
        super.parse("P", false);

        Launch launch = new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(ActionEnum.HOME);
        super.setLaunch(launch);
    }
}

/*
 * Default one-pointer gesture for Spen mode, parsed from path "U" with the flag set to true,
 * metastate 1, launching the home action.
 */
package com.ralvaria.gc.gesture;

import com.ralvaria.gc.launch.ActionEnum;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;

public class HomeSpenGesture extends DefaultGesture {
    public HomeSpenGesture() {
        super();
        super.setName("Home");
        super.setPointCount(1);
        super.parse("U", true);
        super.setMetastate(1);

        Launch launch = new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(ActionEnum.HOME);
        super.setLaunch(launch);
    }
}

/*
 * Defines a preset single-pointer gesture named Menu: the constructor sets the pointer count,
 * parses a stroke pattern, sets metastate 1 and binds an action-type Launch carrying
 * ActionEnum.MENU.
 */
package com.ralvaria.gc.gesture;

import com.ralvaria.gc.launch.ActionEnum;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;

public class MenuSpenGesture extends DefaultGesture {

    public MenuSpenGesture() {
        // set name
        super.setName("Menu");

        // single touch gesture
        super.setPointCount(1);

        // parse the gesture
        super.parse("UR-DR", true);

        // meta state
        super.setMetastate(1);

        // action
        Launch launch = new Launch(LaunchTypeEnum.ACTION);
        launch.setAction(ActionEnum.MENU);
        super.setLaunch(launch);
    }
}

/*
 * Two constants name a launch context: LAUNCH_PAD and GESTURE.
 */
package com.ralvaria.gc.launch;

public enum LaunchContextEnum {
    LAUNCH_PAD, GESTURE
}

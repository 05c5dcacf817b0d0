/*
 * Selectable gesture actions, each with a display title and a minimum SDK level.
 */
package com.ralvaria.gc.gesture;

public enum GestureActionEnum {

    NONE("None"),
    HOME("Home"),
    BACK("Back"),
    FORWARD("Forward"),
    LAUNCH_PAD("Launch Pad"),
    /**
     * The two-argument constructor sets a higher minimum, 13 here and 15 for the ICS entries;
     * every other entry gets 12 from the one-argument constructor.
     */
    RECENT("Recent Applications Dialog (HC 3.2)", 13),
    RECENT_LIST("Recent Applications List (ICS)", 15),
    MENU("Menu"),
    NOTIFICATION_PANEL("Notification Panel (ICS)", 15),
    TOGGLE_BAR("Toggle Status Bar"),
    APPLICATION("Start Application..."),
    TASKER("Tasker...");

    private String title;
    private int minSdk;

    private GestureActionEnum(String title, int minSdk) {
        this.title = title;
        this.minSdk = minSdk;
    }

    private GestureActionEnum(String title) {
        this.title = title;
        this.minSdk = 12;
    }

    public String getTitle() {
        return title;
    }

    public int getMinSdk() {
        return minSdk;
    }

    /**
     * Anything that prints a constant shows its title; for example, HOME prints as Home.
     */
    @Override
    public String toString() {
        return title;
    }

}// /class

package com.ralvaria.gc.gesture;

public abstract class DefaultGesture extends CustomGesture {

    public boolean isBorderRequired() {
        return super.getRequiresBorder();
    }

    /* Enables the gesture to look at the border of the screen */
    public void setBorderRequired(boolean required) {
    }
}

/*
 * Provides a GraphicalGesturePathListener whose moveTo, drawTo and finishRecording do nothing, for
 * use wherever a listener is required but no path should be drawn.
 */
package com.ralvaria.gc.gesture;

public class NullGraphicalGesturePathListener implements
        GraphicalGesturePathListener {

    /**
     * Null implementation of the interface.
     */
    public NullGraphicalGesturePathListener() {
    }

    @Override
    public void moveTo(int pointerId, int x, int y) {
    }

    @Override
    public void drawTo(int pointerId, int x, int y) {
    }

    @Override
    public void finishRecording() {
    }
}

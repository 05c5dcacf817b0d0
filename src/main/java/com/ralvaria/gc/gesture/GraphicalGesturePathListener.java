/*
 * Receives drawn and moved pointer positions and the end of a graphical gesture recording.
 */
package com.ralvaria.gc.gesture;

public interface GraphicalGesturePathListener {
    public void finishRecording();
    public void drawTo(int pointerId, int x, int y);
    public void moveTo(int pointerId, int x, int y);
}

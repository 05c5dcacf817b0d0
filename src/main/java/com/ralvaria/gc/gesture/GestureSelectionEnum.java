/*
 * Lists the gesture choices for a swipe, each pairing a string resource with the direction
 * sequence it stands for, and maps a recorded sequence back to its choice. RECORD_GESTURE and
 * PATH_GESTURE carry empty sequences, and find falls back to PATH_GESTURE for any sequence without
 * an exact match.
 */
package com.ralvaria.gc.gesture;

import com.ralvaria.gc.Motion;
import com.ralvaria.gc.util.MessageContainer;
import com.ralvaria.gclib.R;

import java.util.Arrays;
import java.util.List;

public enum GestureSelectionEnum implements MessageContainer.MessageKey {
    RECORD_GESTURE(R.string.swipe_record),
    PATH_GESTURE(R.string.swipe_path),

    SWIPE_LEFT(R.string.swipe_left, Motion.Direction.LEFT),
    SWIPE_RIGHT(R.string.swipe_right, Motion.Direction.RIGHT),
    SWIPE_UP(R.string.swipe_up, Motion.Direction.UP),
    SWIPE_DOWN(R.string.swipe_down, Motion.Direction.DOWN),
    SWIPE_EXPAND(R.string.swipe_expand, Motion.Direction.EXPAND),
    SWIPE_PINCH(R.string.swipe_pinch, Motion.Direction.PINCH),
    SWIPE_SINGLE_TAP(R.string.swipe_single_tap, Motion.Direction.TAP),
    SWIPE_DOUBLE_TAP(R.string.swipe_double_tap, Motion.Direction.TAP, Motion.Direction.TAP),
    SWIPE_TRIPLE_TAP(R.string.swipe_triple_tap, Motion.Direction.TAP, Motion.Direction.TAP, Motion.Direction.TAP),
    SWIPE_LONG_CLICK(R.string.swipe_long_click, Motion.Direction.HOLD),
    SWIPE_UP_LEFT(R.string.swipe_up_left, Motion.Direction.UP_LEFT),
    SWIPE_UP_RIGHT(R.string.swipe_up_right, Motion.Direction.UP_RIGHT),
    SWIPE_DOWN_LEFT(R.string.swipe_down_left, Motion.Direction.DOWN_LEFT),
    SWIPE_DOWN_RIGHT(R.string.swipe_down_right, Motion.Direction.DOWN_RIGHT),
    SWIPE_CW(R.string.swipe_rotate_cw, Motion.Direction.CW),
    SWIPE_CCW(R.string.swipe_rotate_ccw, Motion.Direction.CCW);

    private List<Motion.Direction> path;
    private int messageKey;

    /**
     * Arrays.asList wraps the varargs array as a fixed-size list, so getPath results cannot grow
     * or shrink.
     */
    private GestureSelectionEnum(int messageKey, Motion.Direction... path) {
        this.path = Arrays.asList(path);
        this.messageKey = messageKey;
    }

    @Override
    public int getMessageKey() {
        return messageKey;
    }

    public List<Motion.Direction> getPath() {
        return path;
    }

    /**
     * Matching uses List.equals, so order and length count: [TAP, TAP] gives SWIPE_DOUBLE_TAP,
     * [UP, LEFT] gives PATH_GESTURE. An empty list matches RECORD_GESTURE, first in declaration
     * order; null yields null.
     */
    public static GestureSelectionEnum find(List<Motion.Direction> path) {
        if (path == null) {
            return null;
        }
        for (GestureSelectionEnum selection : values()) {
            if (path.equals(selection.getPath())) {
                return selection;
            }
        }
        return PATH_GESTURE;
    }
}

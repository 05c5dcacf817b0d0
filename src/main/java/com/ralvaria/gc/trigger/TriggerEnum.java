/*
 * Defines the screen zones that can start a trigger. Each zone is a border code plus an inclusive
 * range for the touch position, measured as a fraction of screen height when vertical or of screen
 * width otherwise. match tests one touch against a zone, and getRequiresBorder reports whether the
 * zone sets a border code. isCollision tells whether two zones overlap, using a hand-written table
 * that is turned into a set on first use and kept for each constant. Each constant also holds a
 * string resource id for its label and a hidden flag.
 */
package com.ralvaria.gc.trigger;

import android.content.Context;

import com.ralvaria.gc.util.MessageContainer;
import com.ralvaria.gclib.R;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public enum TriggerEnum implements MessageContainer.MessageKey, MessageContainer.Hideable {
    /**
     * NONE has no border code and spans the full width, so it matches any touch whose x lies on
     * the screen.
     */
    NONE(R.string.trigger_none, 0, 0d, 1d, false, true),
    /**
     * A border code of -1 makes match accept any touch that did not start on a border, without
     * checking its position.
     */
    MIDDLE(R.string.trigger_middle, -1, 0d, 1d, false, true),
    HALF_TOP(R.string.trigger_half_top, 0, 0d, 0.5d, true, true),
    HALF_BOTTOM(R.string.trigger_half_bottom, 0, 0.5d, 1d, true, true),
    LEFT(R.string.trigger_left, 4, 0d, 1d, true, true),
    /**
     * Corner zones have their own border codes and span the whole range, so the border code alone
     * decides the match.
     */
    LEFT_TOP_CORNER(R.string.trigger_left_top_corner, 5, 0d, 1d, true),
    LEFT_TOP_THIRD(R.string.trigger_left_top_third, 4, 0d, 0.33d, true),
    LEFT_CENTER_THIRD(R.string.trigger_left_center_third, 4, 0.33d, 0.66d, true),
    LEFT_BOTTOM_THIRD(R.string.trigger_left_bottom_third, 4, 0.66d, 1d, true),
    LEFT_BOTTOM_CORNER(R.string.trigger_left_bottom_corner, 6, 0d, 1d, true),
    RIGHT(R.string.trigger_right, 8, 0d, 1d, true, true),
    RIGHT_TOP_CORNER(R.string.trigger_right_top_corner, 9, 0d, 1d, true),
    RIGHT_TOP_THIRD(R.string.trigger_right_top_third, 8, 0d, 0.33d, true),
    RIGHT_CENTER_THIRD(R.string.trigger_right_center_third, 8, 0.33d, 0.66d, true),
    RIGHT_BOTTOM_THIRD(R.string.trigger_right_bottom_third, 8, 0.66d, 1d, true),
    RIGHT_BOTTOM_CORNER(R.string.trigger_right_bottom_corner, 10, 0d, 1d, true),
    TOP(R.string.trigger_top, 1, 0d, 1d, false, true),
    TOP_LEFT_THIRD(R.string.trigger_top_left_third, 1, 0d, 0.33d, false),
    TOP_CENTER_THIRD(R.string.trigger_top_center_third, 1, 0.33d, 0.66d, false),
    TOP_RIGHT_THIRD(R.string.trigger_top_right_third, 1, 0.66d, 1d, false),
    BOTTOM(R.string.trigger_bottom, 2, 0d, 1d, false, true),
    BOTTOM_LEFT_THIRD(R.string.trigger_bottom_left_third, 2, 0d, 0.33d, false),
    BOTTOM_CENTER_THIRD(R.string.trigger_bottom_center_third, 2, 0.33d, 0.66d, false),
    BOTTOM_RIGHT_THIRD(R.string.trigger_bottom_right_third, 2, 0.66d, 1d, false);

    private int messageKey;
    // Border code the touch must start on: 0 = any, -1 = only touches not on a border
    private int borders;
    /**
     * Fractions from 0 to 1 with both ends included. Adjacent thirds share their boundary, so a
     * position of exactly 0.33 or 0.66 matches two zones on the same border.
     */
    private double min;
    private double max;
    /**
     * True when the range applies to y over screen height, false when it applies to x over screen
     * width.
     */
    private boolean vertical;
    /**
     * Built lazily by isCollision from getCollision and then reused.
     */
    private Set<TriggerEnum> collisionSet;
    /**
     * Left false by the five-argument constructor, so only constants given true here are hidden.
     */
    private boolean hidden;

    TriggerEnum(int messageKey, int borders, double min, double max, boolean vertical, boolean hidden) {
        this.messageKey = messageKey;
        this.borders = borders;
        this.min = min;
        this.max = max;
        this.hidden = hidden;
        this.vertical = vertical;
    }

    TriggerEnum(int messageKey, int borders, double min, double max, boolean vertical) {
        this.messageKey = messageKey;
        this.borders = borders;
        this.min = min;
        this.max = max;
        this.vertical = vertical;
    }

    /**
     * Each list holds the constant itself plus the halves and whole-edge zones that cover the same
     * stretch. NONE returns every constant, so it collides with all zones.
     */
    private TriggerEnum[] getCollision() {
        switch (this) {
            case NONE:
                return values();
            case HALF_TOP:
                return new TriggerEnum[]{
                        NONE,
                        HALF_TOP,
                        LEFT,
                        LEFT_TOP_CORNER,
                        LEFT_TOP_THIRD,
                        LEFT_CENTER_THIRD,
                        RIGHT,
                        RIGHT_TOP_CORNER,
                        RIGHT_TOP_THIRD,
                        RIGHT_CENTER_THIRD,
                        TOP,
                        TOP_LEFT_THIRD,
                        TOP_CENTER_THIRD,
                        TOP_RIGHT_THIRD};
            case HALF_BOTTOM:
                return new TriggerEnum[]{
                        NONE,
                        HALF_BOTTOM,
                        LEFT,
                        LEFT_CENTER_THIRD,
                        LEFT_BOTTOM_THIRD,
                        LEFT_BOTTOM_CORNER,
                        RIGHT,
                        RIGHT_CENTER_THIRD,
                        RIGHT_BOTTOM_THIRD,
                        RIGHT_BOTTOM_CORNER,
                        BOTTOM,
                        BOTTOM_LEFT_THIRD,
                        BOTTOM_CENTER_THIRD,
                        BOTTOM_RIGHT_THIRD};
            case LEFT:
                return new TriggerEnum[]{
                        NONE,
                        HALF_TOP,
                        HALF_BOTTOM,
                        LEFT,
                        LEFT_TOP_THIRD,
                        LEFT_CENTER_THIRD,
                        LEFT_BOTTOM_THIRD};
            case LEFT_TOP_CORNER:
                return new TriggerEnum[]{NONE, HALF_TOP, LEFT_TOP_CORNER};
            case LEFT_TOP_THIRD:
                return new TriggerEnum[]{NONE, HALF_TOP, LEFT, LEFT_TOP_THIRD};
            case LEFT_CENTER_THIRD:
                return new TriggerEnum[]{NONE, HALF_TOP, HALF_BOTTOM, LEFT, LEFT_CENTER_THIRD};
            case LEFT_BOTTOM_THIRD:
                return new TriggerEnum[]{NONE, HALF_BOTTOM, LEFT, LEFT_BOTTOM_THIRD};
            case LEFT_BOTTOM_CORNER:
                return new TriggerEnum[]{NONE, HALF_BOTTOM, LEFT_BOTTOM_CORNER};
            case RIGHT:
                return new TriggerEnum[]{
                        NONE,
                        HALF_TOP,
                        HALF_BOTTOM,
                        RIGHT,
                        RIGHT_TOP_THIRD,
                        RIGHT_CENTER_THIRD,
                        RIGHT_BOTTOM_THIRD};
            case RIGHT_TOP_CORNER:
                return new TriggerEnum[]{NONE, HALF_TOP, RIGHT_TOP_CORNER};
            case RIGHT_TOP_THIRD:
                return new TriggerEnum[]{NONE, HALF_TOP, RIGHT, RIGHT_TOP_THIRD};
            case RIGHT_CENTER_THIRD:
                return new TriggerEnum[]{NONE, HALF_TOP, HALF_BOTTOM, RIGHT, RIGHT_CENTER_THIRD};
            case RIGHT_BOTTOM_THIRD:
                return new TriggerEnum[]{NONE, HALF_BOTTOM, RIGHT, RIGHT_BOTTOM_THIRD};
            case RIGHT_BOTTOM_CORNER:
                return new TriggerEnum[]{NONE, HALF_BOTTOM, RIGHT_BOTTOM_CORNER};
            case TOP:
                return new TriggerEnum[]{
                        NONE,
                        HALF_TOP,
                        TOP,
                        TOP_LEFT_THIRD,
                        TOP_CENTER_THIRD,
                        TOP_RIGHT_THIRD};
            case TOP_LEFT_THIRD:
                return new TriggerEnum[]{NONE, HALF_TOP, TOP, TOP_LEFT_THIRD};
            case TOP_CENTER_THIRD:
                return new TriggerEnum[]{NONE, HALF_TOP, TOP, TOP_CENTER_THIRD};
            case TOP_RIGHT_THIRD:
                return new TriggerEnum[]{NONE, HALF_TOP, TOP, TOP_RIGHT_THIRD};
            case BOTTOM:
                return new TriggerEnum[]{
                        NONE,
                        HALF_BOTTOM,
                        BOTTOM,
                        BOTTOM_LEFT_THIRD,
                        BOTTOM_CENTER_THIRD,
                        BOTTOM_RIGHT_THIRD};
            case BOTTOM_LEFT_THIRD:
                return new TriggerEnum[]{NONE, HALF_BOTTOM, BOTTOM, BOTTOM_LEFT_THIRD};
            case BOTTOM_CENTER_THIRD:
                return new TriggerEnum[]{NONE, HALF_BOTTOM, BOTTOM, BOTTOM_CENTER_THIRD};
            case BOTTOM_RIGHT_THIRD:
                return new TriggerEnum[]{NONE, HALF_BOTTOM, BOTTOM, BOTTOM_RIGHT_THIRD};
            // Only MIDDLE reaches here. Its empty list makes MIDDLE.isCollision false for every
            // zone, even though NONE.isCollision(MIDDLE) is true, so the order of the two operands
            // matters.
            default:
                return new TriggerEnum[0];
        }
    }

    @Override
    public int getMessageKey() {
        return messageKey;
    }

    /**
     * border is the code of the border the touch started on, with 0 for none. Example:
     * LEFT_CENTER_THIRD with border 4, y = 500 and screenHeight 1000 gives 0.5, which is inside
     * 0.33..0.66, so it matches. With border 8 it fails before any position is computed.
     */
    public boolean match(float x, float y, int border, int screenWidth, int screenHeight) {
        // For MIDDLE, a touch with border 0 matches at once. Any other border fails the next test
        // unless it also equals -1.
        if (borders == -1 && border == 0) {
            return true;
        } else if (this.borders != 0 && border != this.borders) {
            return false;
        }

        // A float divided by an int gives a float. A zero screen size gives an infinite or NaN
        // position, which fails the range test.
        double position = vertical ? (y / screenHeight) : (x / screenWidth);

        return position >= min && position <= max;
    }

    @Override
    public boolean isHidden(Context context) {
        return hidden;
    }

    /**
     * True for every constant except NONE, HALF_TOP and HALF_BOTTOM, including MIDDLE, whose code
     * is -1.
     */
    public boolean getRequiresBorder() {
        return this.borders != 0;
    }

    public boolean isCollision(TriggerEnum triggerEnum) {
        // Enum constants are single instances, so once built this cache lasts for the rest of the
        // process.
        if (collisionSet == null) {
            collisionSet = new HashSet<>(Arrays.asList(TriggerEnum.this.getCollision()));
        }

        return collisionSet.contains(triggerEnum);
    }
}

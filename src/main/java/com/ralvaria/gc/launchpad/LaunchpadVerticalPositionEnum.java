/*
 * Vertical placements for a launchpad, each pairing a label string resource id with the
 * android.view.Gravity flag for top, middle or bottom.
 */
package com.ralvaria.gc.launchpad;

import android.view.Gravity;

import com.ralvaria.gc.util.MessageContainer;
import com.ralvaria.gclib.R;

public enum LaunchpadVerticalPositionEnum implements MessageContainer.MessageKey
{
    CENTER(R.string.position_center, Gravity.CENTER_VERTICAL),
    TOP(R.string.position_top, Gravity.TOP),
    BOTTOM(R.string.position_bottom, Gravity.BOTTOM);

    private int messageKey;
    private int gravity;

    LaunchpadVerticalPositionEnum(int messageKey, int gravity)
    {
        this.messageKey = messageKey;
        this.gravity = gravity;
    }

    @Override
    public int getMessageKey()
    {
        return messageKey;
    }

    /**
     * Holds only vertical Gravity bits, so it can be OR-ed with a horizontal gravity.
     */
    public int getGravity()
    {
        return gravity;
    }
}

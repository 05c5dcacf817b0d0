/*
 * Lists the nine places a launchpad can sit on screen: the centre, each edge and each corner. Each
 * carries a string resource id for its label through getMessageKey.
 */
package com.ralvaria.gc.launchpad;

import com.ralvaria.gc.launch.LaunchListType;
import com.ralvaria.gc.util.MessageContainer;
import com.ralvaria.launchpad.R;

public enum LaunchpadTypeEnum implements MessageContainer.MessageKey, LaunchListType
{
    CENTER(R.string.launchpad_center),
    LEFT(R.string.launchpad_left),
    RIGHT(R.string.launchpad_right),
    TOP_LEFT(R.string.launchpad_top_left),
    TOP(R.string.launchpad_top),
    TOP_RIGHT(R.string.launchpad_top_right),
    BOTTOM_LEFT(R.string.launchpad_bottom_left),
    BOTTOM(R.string.launchpad_bottom),
    BOTTOM_RIGHT(R.string.launchpad_bottom_right);

    private int messageKey;

    LaunchpadTypeEnum(int messageKey)
    {
        this.messageKey = messageKey;
    }

    @Override
    public int getMessageKey()
    {
        return messageKey;
    }

    /**
     * Reports that launch lists of this type are not sortable.
     */
    @Override
    public boolean isSortable()
    {
        return false;
    }
}

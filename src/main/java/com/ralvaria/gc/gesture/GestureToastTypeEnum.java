/*
 * Enumerates the toast styles, none, white-blue and standard, each tied through getMessageKey to
 * the string resource that names it.
 */
package com.ralvaria.gc.gesture;

import com.ralvaria.gc.util.MessageContainer;
import com.ralvaria.gclib.R;

public enum GestureToastTypeEnum implements MessageContainer.MessageKey {
    NONE(R.string.GestureToastTypeEnum_NONE),
    WHITE_BLUE(R.string.GestureToastTypeEnum_WHITE_BLUE),
    STANDARD(R.string.GestureToastTypeEnum_STANDARD);

    private int messageKey;

    private GestureToastTypeEnum(int messageKey) {
        this.messageKey = messageKey;
    }

    @Override
    public int getMessageKey() {
        return messageKey;
    }
}

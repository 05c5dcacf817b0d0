/*
 * Lists the selectable app themes, each tied to the string resource naming it through
 * MessageContainer.MessageKey.
 */
package com.ralvaria.gc.view;

import com.ralvaria.gc.util.MessageContainer;
import com.ralvaria.gclib.R;

public enum ApplicationThemeEnum implements MessageContainer.MessageKey {
    LIGHT(R.string.ApplicationThemeEnum_LIGHT),
    DARK(R.string.ApplicationThemeEnum_DARK);

    private int messageKey;

    ApplicationThemeEnum(int messageKey) {
        this.messageKey = messageKey;
    }

    public int getMessageKey() {
        return messageKey;
    }
}

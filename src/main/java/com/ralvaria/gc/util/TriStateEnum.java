/*
 * Three-valued setting that maps a nullable Boolean to DEFAULT, TRUE or FALSE, with null giving
 * DEFAULT; each value carries a string resource id returned as its message key.
 */
package com.ralvaria.gc.util;

import com.ralvaria.gclib.R;

public enum TriStateEnum implements MessageContainer.MessageKey {
    DEFAULT(R.string.tristate_default),
    TRUE(R.string.tristate_true),
    FALSE(R.string.tristate_false);

    private int messageKey;

    TriStateEnum(int messageKey) {
        this.messageKey = messageKey;
    }

    public int getMessageKey() {
        return messageKey;
    }

    public static TriStateEnum valueOf(Boolean value) {
        return value == null ? DEFAULT : (value ? TRUE : FALSE);
    }
}

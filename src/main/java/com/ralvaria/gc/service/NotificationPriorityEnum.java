/*
 * Lists three notification priority choices, each tied to a string resource id that getMessageKey
 * returns so MessageContainer can show its text.
 */
package com.ralvaria.gc.service;

import com.ralvaria.gc.util.MessageContainer;
import com.ralvaria.gclib.R;

public enum NotificationPriorityEnum implements MessageContainer.MessageKey {
    DEFAULT(R.string.NotificationPriorityEnum_DEFAULT), MIN(
            R.string.NotificationPriorityEnum_MIN), OFF(R.string.NotificationPriorityEnum_OFF);

    private int messageKey;

    private NotificationPriorityEnum(int messageKey) {
        this.messageKey = messageKey;
    }

    @Override
    public int getMessageKey() {
        return messageKey;
    }
}

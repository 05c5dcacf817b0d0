/*
 * Lists the feedback a trigger can give, none, vibration or a beep, each tied to the string
 * resource that names it.
 */
package com.ralvaria.gc.trigger;

import com.ralvaria.gc.util.MessageContainer;
import com.ralvaria.gclib.R;

public enum TriggerFeedbackEnum implements MessageContainer.MessageKey {
    NONE(R.string.trigger_feedback_none),
    VIBRATE(R.string.trigger_feedback_vibrate),
    BEEP(R.string.trigger_feedback_beep);

    private int messageKey;

    TriggerFeedbackEnum(int messageKey) {
        this.messageKey = messageKey;
    }

    @Override
    public int getMessageKey() {
        return messageKey;
    }
}

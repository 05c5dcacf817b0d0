package com.ralvaria.gc.gesture;

import com.ralvaria.gc.util.MessageContainer;
import com.ralvaria.gclib.R;

/**
 * Choices of a point count from two to five, each pairing its number with a string resource that
 * serves as its message key.
 */
public enum ConsumeEventPointsEnum implements MessageContainer.MessageKey {

    TWO(2, R.string.ConsumeEventPointsEnum_TWO),
    THREE(3, R.string.ConsumeEventPointsEnum_THREE),
    FOUR(4, R.string.ConsumeEventPointsEnum_FOUR),
    FIVE(5, R.string.ConsumeEventPointsEnum_FIVE);
    
    /**
     * Resource id handed out through MessageContainer.MessageKey.
     */
    private int messageKey;
    private int points;
    
    private ConsumeEventPointsEnum(int points, int messageKey) {
        this.messageKey = messageKey;
        this.points = points;
    }

    @Override
    public int getMessageKey() {
        return messageKey;
    }
    
    /**
     * The numeric count, for example THREE gives 3.
     */
    public int getPoints() {
        return points;
    }

}// /class

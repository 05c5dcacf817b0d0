/*
 * Enum with a single constant, GESTURE_LIST, and no fields or methods.
 */
package com.ralvaria.gc.view;

public enum ShowcaseEnum {
    GESTURE_LIST
}

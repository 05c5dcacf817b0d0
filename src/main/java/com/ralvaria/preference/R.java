package com.ralvaria.preference;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class layout {
        public static final int seek_bar_preference = 2131361870;
    }
    public static final class id {
        public static final int seekBarPrefBarContainer = 2131231035;
        public static final int seekBarPrefUnitsLeft = 2131231036;
        public static final int seekBarPrefUnitsRight = 2131231037;
        public static final int seekBarPrefValue = 2131231038;
    }
}

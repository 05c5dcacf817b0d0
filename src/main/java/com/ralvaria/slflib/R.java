package com.ralvaria.slflib;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
    public static final class drawable {
        public static final int ic_launcher=0x7f07008d;
    }
    public static final class string {
        public static final int app_name=0x7f0c004e;
    }
}

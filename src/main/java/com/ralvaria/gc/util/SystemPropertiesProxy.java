package com.ralvaria.gc.util;

import android.content.Context;

import com.ralvaria.slf.SLF;

/**
 * Reads an Android system property through the hidden android.os.SystemProperties class.
 */
public class SystemPropertiesProxy {

	/**
	 * @return the property's value, or "" when it is unset or cannot be read
	 */
	public static String get(Context context, String key) {
		try {
			// Loaded by name, because the class is not part of the public SDK.
			Class<?> systemProperties = context.getClassLoader().loadClass("android.os.SystemProperties");
			// get is static, so invoke takes null as its receiver.
			return (String) systemProperties.getMethod("get", String.class).invoke(null, key);
		} catch (Exception e) {
			SLF.e("SystemPropertiesProxy", e);
			return "";
		}
	}
}

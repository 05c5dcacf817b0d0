/*
 * Static helpers that read a typed property with a fallback default. A missing key, or a logged
 * JSONException, returns the default.
 */
package com.ralvaria.gc.util;

import com.ralvaria.slf.SLF;

import java.lang.reflect.Array;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtil {
	public static boolean parse(JSONObject jsonObject, String property, boolean defaultValue) {
		try {
			if(jsonObject.has(property)) {
				return jsonObject.getBoolean(property);
			}
		} catch (JSONException e) {
			 SLF.e("Parsing key: " + property, e);
		}
		return defaultValue;
	}
	
	public static String parse(JSONObject jsonObject, String property, String defaultValue) {
		try {
			if(jsonObject.has(property)) {
				return jsonObject.getString(property);
			}
		} catch (JSONException e) {
			 SLF.e("Parsing key: " + property, e);
		}
		return defaultValue;
	}
	
	public static int parse(JSONObject jsonObject, String property, int defaultValue) {
		try {
			if(jsonObject.has(property)) {
				return jsonObject.getInt(property);
			}
		} catch (JSONException e) {
			 SLF.e("Parsing key: " + property, e);
		}
		return defaultValue;
	}
	
	public static <T extends Enum<T>> T parse(JSONObject jsonObject, String property, T defaultValue) {
		try {
			if(jsonObject.has(property)) {
				// The enum class comes from defaultValue, so the default must not be null. An
				// unknown constant name raises IllegalArgumentException, since only JSONException
				// falls back to the default.
				return Enum.valueOf((Class<T>)defaultValue.getClass(), jsonObject.getString(property));
			}
		} catch (JSONException e) {
			 SLF.e("Parsing key: " + property, e);
		}
		return defaultValue;
	}
	
	public static <T extends Enum<T>> T[] parseArray(JSONObject jsonObject, String property, T...defaultValue) {
		try {
			if(jsonObject.has(property)) {
				JSONArray array = jsonObject.getJSONArray(property);
				// The element type comes from the varargs array's runtime type, so it is known
				// even with no defaults. For example, parseArray(o, "zones", TriggerEnum.LEFT)
				// builds a TriggerEnum array.
				Class<T> clazz = (Class<T>) defaultValue.getClass().getComponentType();
				T[] t = (T[]) Array.newInstance(clazz, array.length());
				for(int i = 0; i < array.length(); i++) {
					t[i] = Enum.valueOf(clazz, array.getString(i));
				}
				return t;
			}
		} catch (JSONException e) {
			 SLF.e("Parsing key: " + property, e);
		}
		return defaultValue;
	}
	
	/**
	 * Null input gives null. Otherwise it returns the strings read before any error, so ["a","b"]
	 * gives {a, b} and unparsable text gives an empty set.
	 */
	public static Set<String> parseSet(String json) {
		if(json != null) {
			Set<String> set = new HashSet<String>();
			try {
				
				JSONArray array = new JSONArray(json);
				
				for(int i = 0; i < array.length(); i++) {
					set.add(array.getString(i));
				}
				
			}catch(Exception ex) {}
			return set;
		}
		return null;
	}
}

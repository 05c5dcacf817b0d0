/*
 * Base type that pairs writing and parsing one typed value under a property name, with the Java
 * type fixed by each subclass.
 */
package com.ralvaria.gc.util;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class JsonParser<T> {
	public abstract void write(JSONObject jsonObject, String property, T x) throws JSONException;
	
	public abstract T parse(JSONObject jsonObject, String property) throws JSONException;
}

/*
 * Stores an enum as its constant name and reads it back through the class given to the
 * constructor.
 */
package com.ralvaria.gc.util;

import org.json.JSONException;
import org.json.JSONObject;

public class EnumJsonParser<T extends Enum<T>> extends JsonParser<T> {
	private Class<T> clazz;
	public EnumJsonParser(Class<T> clazz) {
		this.clazz = clazz;
	}

	@Override
	public void write(JSONObject jsonObject, String property, T x) throws JSONException {
		// A null value writes nothing, leaving any existing entry untouched.
		if(x != null) {
			jsonObject.put(property, x.name());
		}
	}

	@Override
	public T parse(JSONObject jsonObject, String property) throws JSONException {
		// Any failure, such as an unknown name or a non-string value, yields null instead of
		// throwing.
		try {
			if(!jsonObject.has(property)) return null;
			return Enum.valueOf(clazz, jsonObject.getString(property));
		}catch(Exception ex) {
			return null;
		}
	}
}

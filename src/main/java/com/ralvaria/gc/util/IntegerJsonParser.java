/*
 * Writes and reads a nullable Integer under a named JSON property.
 */
package com.ralvaria.gc.util;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegerJsonParser extends JsonParser<Integer> {
	public IntegerJsonParser() {
	}

	@Override
	public void write(JSONObject jsonObject, String property, Integer x) throws JSONException {
		// An Integer argument selects put(String, Object), so null removes the key.
		jsonObject.put(property, x);
	}

	@Override
	public Integer parse(JSONObject jsonObject, String property) throws JSONException {
		if(!jsonObject.has(property)) return null;
		// A missing key gives null, and a value that cannot be read as a number throws
		// JSONException.
		return jsonObject.getInt(property);
	}
}

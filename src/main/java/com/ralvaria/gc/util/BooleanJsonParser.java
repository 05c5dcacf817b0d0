/*
 * Writes and reads a nullable Boolean under a named JSON property.
 */
package com.ralvaria.gc.util;

import org.json.JSONException;
import org.json.JSONObject;

public class BooleanJsonParser extends JsonParser<Boolean> {
	public BooleanJsonParser() {
	}

	@Override
	public void write(JSONObject jsonObject, String property, Boolean x) throws JSONException {
		// A Boolean argument selects put(String, Object), so a null value removes the key.
		jsonObject.put(property, x);
	}

	@Override
	public Boolean parse(JSONObject jsonObject, String property) throws JSONException {
		if(!jsonObject.has(property)) return null;
		// A missing key gives null, and a value that cannot be read as a boolean throws
		// JSONException.
		return jsonObject.getBoolean(property);
	}
}

/*
 * Writes a Set as a JSON array under one key of a JSONObject and reads it back. parse returns null
 * when the key is absent and supports only Long elements, rebuilding each one with getLong.
 */
package com.ralvaria.gc.util;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SetJsonParser<T> extends JsonParser<Set<T>> {

	private Class<T> valueType;

	public SetJsonParser(Class<T> valueType) {
		this.valueType = valueType;
	}

	@Override
	public void write(JSONObject obj, String key, Set<T> value) throws JSONException {
		JSONArray array = new JSONArray();
		for (T item : value) {
			array.put(item);
		}
		obj.put(key, array);
	}

	@Override
	public Set<T> parse(JSONObject source, String key) throws JSONException {
		if (!source.has(key)) {
			return null;
		}
		JSONArray itemArray = source.getJSONArray(key);
		Set<T> ret = new HashSet<T>();
		for (int i = 0; i < itemArray.length(); i++) {
			// The type check runs per element, so an empty array gives an empty set for any type,
			// while a non-empty one throws at its first element.
			if (valueType.equals(Long.class)) {
				ret.add((T) Long.valueOf(itemArray.getLong(i)));
			}
			else {
				throw new IllegalArgumentException("Unsupported value type: " + valueType);
			}
		}
		return ret;
	}
}

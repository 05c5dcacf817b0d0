/*
 * Converts a map of string keys to Launch values into a nested JSON object under a given key, and
 * reads one back. Writing keeps only Launch entries; reading builds entries only when the value
 * type is Launch.class, so for any other type it returns an empty map.
 */
package com.ralvaria.gc.util;

import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a parser string key to Launch.
 * 
 *
 * @param <T>
 *            the type of the map values.
 */
public class MapJsonParser<T> extends JsonParser<Map<String, T>> {

	private Class<T> valueType;

	/**
	 * Constructor with type of Value.
	 * 
	 * @param valueType
	 *            the type of Value.
	 */
	public MapJsonParser(Class<T> valueType) {
		this.valueType = valueType;
	}

	@Override
	public void write(JSONObject json, String key, Map<String, T> value)
			throws JSONException {
		JSONObject mapJson = new JSONObject();
		for (Map.Entry<String, T> mapEntry : value.entrySet()) {
			Object entryValue = mapEntry.getValue();
			// Null and non-Launch values are dropped, so such a map is written as an empty object.
			if (entryValue != null && entryValue instanceof Launch) {
				Launch item = (Launch) entryValue;
				mapJson.put(mapEntry.getKey(), item.toJson());
			}
		}
		json.put(key, mapJson);
	}

	@Override
	public Map<String, T> parse(JSONObject json, String key)
			throws JSONException {
		if (!json.has(key)) {
			// A missing key gives null rather than an empty map.
			return null;
		}
		JSONObject jsonMap = json.getJSONObject(key);
		Map<String, T> newMap = new HashMap<String, T>();
		// names() is null for an empty object, hence the check.
		JSONArray nameArray = jsonMap.names();
		if (nameArray != null) {
			for (int i = 0; i < nameArray.length(); i++) {
				String keyName = nameArray.getString(i);
				if (valueType.equals(Launch.class)) {
					// Each entry starts as an EMPTY launch that fromJson then fills.
					Launch parsable = new Launch(LaunchTypeEnum.EMPTY);
					parsable.fromJson(jsonMap.getJSONObject(keyName));
					newMap.put(keyName, (T) parsable);
				}
				
			}
		}

		return newMap;
	}

}

/*
 * Defines typed keys for launch properties, each pairing a string name with a JsonParser and a
 * default value. Each constructor call registers the key in a static map, so valueOf can turn a
 * stored name back into its key, and unknown names give null. Keys exist only as the constants
 * here, since both constructors are private.
 */
package com.ralvaria.gc.launch;

import android.graphics.Color;

import com.ralvaria.gc.launchpad.LaunchpadTypeEnum;
import com.ralvaria.gc.util.BooleanJsonParser;
import com.ralvaria.gc.util.EnumJsonParser;
import com.ralvaria.gc.util.IntegerJsonParser;
import com.ralvaria.gc.util.JsonParser;
import com.ralvaria.gc.util.SetJsonParser;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Class used for properties serialization
 */
public class LaunchPropertyKey<T> {

	/**
	 * Must stay above the constants: static fields initialise in textual order and each constant's
	 * constructor writes into this map, so it has to exist first.
	 */
	private static final Map<String, LaunchPropertyKey<?>> KEY_MAP 
		= new HashMap<String, LaunchPropertyKey<?>>();
	
	public static final LaunchPropertyKey<Set<Long>> FOLDERS_KEY = new LaunchPropertyKey<Set<Long>>(
			"folders", new SetJsonParser<Long>(Long.class)){
		@Override
		public Set<Long> getDefaultValue() {
			return new HashSet<Long>();
		}
	};
	
	public static final LaunchPropertyKey<Boolean> LP_SHOW_LABELS = new LaunchPropertyKey<Boolean>(
			"lp_showLabels", new BooleanJsonParser(), true);
	public static final LaunchPropertyKey<Integer> LP_RECENT_COUNT = new LaunchPropertyKey<Integer>(
			"lp_recentCount", new IntegerJsonParser(), 5);
	public static final LaunchPropertyKey<Integer> LP_WIDTH = new LaunchPropertyKey<Integer>(
			"lp_width", new IntegerJsonParser(), 5);
	public static final LaunchPropertyKey<Integer> LP_HEIGHT = new LaunchPropertyKey<Integer>(
			"lp_height", new IntegerJsonParser(), 5);
	public static final LaunchPropertyKey<Integer> ICON_SIZE = new LaunchPropertyKey<Integer>(
				"iconSize", new IntegerJsonParser(), 48);
	public static final LaunchPropertyKey<Integer> LP_LABEL_COLOR = new LaunchPropertyKey<Integer>(
			"lp_label_color", new IntegerJsonParser(), Color.argb(0xFF, 0x0, 0x0, 0x0));
	public static final LaunchPropertyKey<Integer> LP_BACKGROUND = new LaunchPropertyKey<Integer>(
			"lp_background", new IntegerJsonParser(), 
			Color.argb(0xDC, 0xFF, 0xFF, 0xFF));
	public static final LaunchPropertyKey<LaunchpadTypeEnum> POSITION = new LaunchPropertyKey<LaunchpadTypeEnum>(
			"position", new EnumJsonParser<LaunchpadTypeEnum>(LaunchpadTypeEnum.class), 
			LaunchpadTypeEnum.CENTER);

	private String key;
	private JsonParser<T> jsonParser;
	private T defaultValue;
	
	private LaunchPropertyKey(String key, JsonParser<T> jsonParser) {
		this(key, jsonParser, null);
	}
	
	private LaunchPropertyKey(String key, JsonParser<T> jsonParser, T defaultValue) {
		this.key = key;
		this.jsonParser = jsonParser;
		// A second key with the same name would replace the first in the map.
		KEY_MAP.put(key, this);
		this.defaultValue = defaultValue;
	}
	
	public String getKey() {
		return key;
	}
	
	public JsonParser<T> getParser() {
		return jsonParser;
	}
	
	public static LaunchPropertyKey<?> valueOf(String key) {
		return KEY_MAP.get(key);
	}
	
	public T getDefaultValue() {
		return defaultValue;
	}
}

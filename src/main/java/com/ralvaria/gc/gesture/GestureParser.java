package com.ralvaria.gc.gesture;

import android.content.Context;

import com.ralvaria.gc.util.JsonUtil;
import com.ralvaria.slf.SLF;

import org.json.JSONException;
import org.json.JSONObject;

public class GestureParser {
    
    /**
     * Returns a {@link Gesture} instance with the
     * parameters taken from the JSON string
     * 
     * @param jsonString - JSON string to parse
     * 
     * @return Gesture instance, or null if the string can't be parsed or the type is unknown
     */
    public static Gesture fromJson(final Context context, final String jsonString) {
        JSONObject json;
        try {
            json = new JSONObject(jsonString);
        } catch (JSONException e) {
            // Malformed input is logged in full and gives null instead of an exception.
            SLF.e("Error while parsing json: "+jsonString, e);
            return null;
        }
        // A missing "type" is read as PATH.
        Gesture.GestureType type = JsonUtil.parse(json, "type", Gesture.GestureType.PATH);
        if(type == Gesture.GestureType.GRAPHICAL || type == Gesture.GestureType.PATH) { // CustomGesture supports path and graphical
            CustomGesture gesture = new CustomGesture();
            // The fromJson result is ignored, so the gesture is returned even if it reports
            // failure.
            gesture.fromJson(context, json);
            return gesture;
        }
        else if(type == Gesture.GestureType.GROUP) {
            GestureGroup gesture = new GestureGroup();
            gesture.fromJson(context, json);
            return gesture;
        }
        else {
            return null;
        }
    }

    /**
     * Creates a JSON string with the parameters taken
     * from the {@link Gesture} object
     * 
     * @param gesture - {@link Gesture} object
     * 
     * @return - a JSON string
     * 
     * @throws JSONException
     */
    public static String toJson(final Context context, final Gesture gesture) throws JSONException {
        // Gesture fields go first, so "type" from getType replaces any "type" key the gesture
        // wrote.
        JSONObject json = new JSONObject();
        gesture.toJson(context, json);
        json.put("type", gesture.getType().name());
        return json.toString();
    }
    
}// /class

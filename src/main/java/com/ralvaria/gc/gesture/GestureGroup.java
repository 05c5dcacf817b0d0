/*
 * Gesture entry that carries only a name and an order, reported as type GROUP. It never matches
 * input or runs anything: hit and executeAction return false, and most getters return null, zero
 * or false. Only name and order are written to and read from JSON. GestureParser adds the type, so
 * the entry reloads as a GestureGroup.
 */
package com.ralvaria.gc.gesture;

import android.content.Context;

import com.ralvaria.gc.Motion;
import com.ralvaria.gc.MotionMap;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.trigger.TriggerEnum;
import com.ralvaria.gc.util.JsonUtil;
import com.ralvaria.gc.util.TriStateEnum;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GestureGroup implements Gesture {

    /**
     * Stays true for every group, since setEnabled ignores its argument.
     */
    private boolean enabled = true;
    private int order;
    /**
     * Default label, also used by fromJson when "name" is missing.
     */
    private String name = "Gestures";

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        
    }

    @Override
    public void setOrder(int order) {
        this.order = order;
    }

    @Override
    public int getOrder() {
        return order;
    }

    @Override
    public String getPathString() {
        return null; // NA
    }

    @Override
    public GestureType getType() {
        return GestureType.GROUP;
    }

    @Override
    public CharSequence getActionName(Context context) {
        return name;
    }

    /**
     * Writes only name and order; GestureParser.toJson adds the "type" key afterwards.
     */
    @Override
    public void toJson(Context context, JSONObject json) throws JSONException {
        json.put("name", name);
        json.put("order", order);
    }

    @Override
    public boolean fromJson(Context context, JSONObject json) {
        // Missing keys fall back to "Gestures" and an order of -1, and the method reports success
        // in every case.
        name = JsonUtil.parse(json, "name", "Gestures");
        order = JsonUtil.parse(json, "order", -1);
        return true;
    }
    
    public void setName(String name) {
        this.name = name;
    }

    @Override
    public boolean isExecuteOnRelease() {
        return false;
    }

    @Override
    public boolean isActiveOnKeyboard() {
        return false;
    }

    @Override
    public boolean isActiveOnLockScreen() {
        return false;
    }
    
    @Override
    public boolean isActiveOnSuspension() {
        return false;
    }

    /**
     * Always false, so a group is never selected for any motion, whatever the collision or confirm
     * flags say.
     */
    @Override
    public boolean hit(Context context, MotionMap motionMap, boolean collision, boolean confirm) {
        return false;
    }

    @Override
    public TriStateEnum getActiveOnKeyboard() {
        return null;
    }

    @Override
    public TriStateEnum getActiveOnSuspension() {
        return null;
    }

    @Override
    public boolean getConsumeTouchEvents() {
        return false;
    }

    @Override
    public boolean getShowToast() {
        return false;
    }

    /**
     * Null rather than an empty array, so callers reading the starting zones must check for null.
     */
    @Override
    public TriggerEnum[] getStartingZones() {
        return null;
    }

    @Override
    public CharSequence getDescription() {
        return null;
    }

    @Override
    public int getPointCount() {
        return 0;
    }

    @Override
    public ContinuousGestureRecognizer.Template getGraphicalGestureTemplate() {
        return null;
    }

    @Override
    public List<Motion.Direction> getGesturePath() {
        return null;
    }

    @Override
    public Launch getLaunch() {
        return null;
    }

    @Override
    public Launch getLaunchForApp(String packageName) {
        return null;
    }

    @Override
    public Map<String, Launch> getPerAppActionMap() {
        // Unlike the other launch getters, this returns an empty map, so callers can iterate over
        // it without a null check.
        return Collections.emptyMap();
    }

    @Override
    public int getMetastate() {
        return 0;
    }

    @Override
    public boolean executeAction(Context context) {
        return false;
    }

}// /class

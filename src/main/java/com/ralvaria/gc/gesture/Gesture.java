/*
 * Common contract for gestures. It covers the matching inputs (hit, point count, starting zones,
 * metastate), the launch a gesture triggers, per-app launches and JSON persistence. CustomGesture
 * and GestureGroup both implement it. GestureParser rebuilds instances from JSON according to the
 * type that getType reports.
 */
package com.ralvaria.gc.gesture;

import android.content.Context;

import com.ralvaria.gc.Motion;
import com.ralvaria.gc.MotionMap;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.trigger.TriggerEnum;
import com.ralvaria.gc.util.TriStateEnum;

import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public interface Gesture {

    public boolean isEnabled();

    public void setEnabled(boolean enabled);

    public boolean isExecuteOnRelease();

    public boolean isActiveOnKeyboard();

    public boolean isActiveOnLockScreen();
    
    public boolean isActiveOnSuspension();

    /**
     * Three-state forms of the keyboard and suspension flags; GestureGroup returns null for both,
     * so callers must allow null.
     */
    public TriStateEnum getActiveOnKeyboard();

    public TriStateEnum getActiveOnSuspension();

    public boolean getConsumeTouchEvents();

    public boolean getShowToast();

    public TriggerEnum[] getStartingZones();

    public CharSequence getDescription();

    public int getPointCount();
    
    public int getMetastate();

    /**
     * Position among the gestures; GestureGroup saves it to JSON and reads it back as -1 when it
     * is absent.
     */
    public void setOrder(int order);

    public int getOrder();

    public String getPathString();

    public GestureType getType();
    
    public ContinuousGestureRecognizer.Template getGraphicalGestureTemplate();

    public List<Motion.Direction> getGesturePath();

    public Launch getLaunch();

    public Launch getLaunchForApp(String packageName);

    public Map<String, Launch> getPerAppActionMap();

    public CharSequence getActionName(Context context);

    public boolean executeAction(Context context);

    /**
     * Check if a gesture's parameters can be fulfilled
     */
    public boolean hit(final Context context, final MotionMap motionMap, final boolean collision,
            final boolean confirm);

    /**
     * Writes this object to a {@link JSONObject}
     * 
     * @throws JSONException if an error occurs while writing
     */
    public void toJson(Context context, JSONObject json) throws JSONException;

    /**
     * Fill this object with {@link JSONObject}
     */
    public boolean fromJson(Context context, JSONObject json);

    /**
     * GestureParser stores the constant's name under "type". PATH and GRAPHICAL both load as
     * CustomGesture, GROUP loads as GestureGroup, and a missing type reads as PATH.
     */
    public static enum GestureType {
        PATH, GRAPHICAL, GROUP;
    }

}// /interface

/*
 * Process-wide registry of the classes, such as broadcast receivers, that currently ask for finger
 * touch to be disabled.
 */
package com.ralvaria.gc.disable;

import android.content.Context;

import com.ralvaria.gc.util.VersionUtil;

import java.util.HashSet;
import java.util.Set;

public class DisableManager {

    private static volatile DisableManager instance;
    /**
     * Keyed by class, so repeated disable requests from one source count once, and a single enable
     * request from that source removes it.
     */
    private Set<Class<?>> disableTouchBroadcastSet = new HashSet<Class<?>>();
    
    private DisableManager() {
        
    }
    
    public static DisableManager getInstance() {
        if(instance == null) {
            instance = new DisableManager();
        }
        return instance;
    }
    
    /**
     * Dropping every source re-enables touch after the screen turns off.
     */
    public void onScreenOff() {
        disableTouchBroadcastSet.clear();
    }
    
    /**
     * Adds or removes the given class from the set of sources that disable touch.
     */
    public void setDisableTouchBroadcast(Class<?> broadcastClass, boolean disable) {
        if(disable) {
            disableTouchBroadcastSet.add(broadcastClass);
        } else {
            disableTouchBroadcastSet.remove(broadcastClass);
        }
    }
    
    public boolean isDisabled(Context context) {
        // True while at least one source is registered, except in S Pen mode, where this always
        // returns false.
        return !disableTouchBroadcastSet.isEmpty() && !VersionUtil.isSpenMode(context);
    }
    
}

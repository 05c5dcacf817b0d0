/*
 * Builds and caches, for each screen-edge zone, the enabled gestures that start at a border and
 * consume touch events, each paired with the direction of its first movement. getConsumeEventZones
 * rebuilds the shared static map lazily, on the first call and after markDirty, from the swipe and
 * graphical gestures in GestureRepository. In S Pen mode it returns an empty map instead.
 * Whole-edge zones are expanded into their corner and third sub-zones, so callers look up a
 * specific sub-zone. A caller then asks that zone's GestureStartingDirections whether any gesture
 * matches a direction, point count, keyboard state and app package.
 */
package com.ralvaria.gc.trigger;

import android.content.Context;

import com.ralvaria.gc.Motion;
import com.ralvaria.gc.gesture.ContinuousGestureRecognizer;
import com.ralvaria.gc.gesture.CustomGesture;
import com.ralvaria.gc.gesture.Gesture;
import com.ralvaria.gc.gesture.GestureRepository;
import com.ralvaria.gc.launch.Launch;
import com.ralvaria.gc.launch.LaunchTypeEnum;
import com.ralvaria.gc.util.VersionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TriggerManager {
	/**
	 * Starts true so the first getConsumeEventZones call builds the map, and markDirty sets it
	 * again to force a rebuild. This is static state with no synchronization.
	 */
	private static boolean dirty = true;
	
	/**
	 * Zone to gestures starting there. Each rebuild assigns a new map, so a map handed out earlier
	 * keeps its old contents.
	 */
	private static Map<TriggerEnum, GestureStartingDirections> consumeEventZones;
	
	private static void init(Context context) {
		if(dirty) {
			// The flag is cleared before building, so an exception part-way leaves a partial map
			// in place until markDirty is called again.
			dirty = false;
			consumeEventZones = new HashMap<TriggerEnum, GestureStartingDirections>();
			List<CustomGesture> swipeGestures = GestureRepository.getInstance(context).getCustomSwipeGestures(context);
			for(CustomGesture gesture : swipeGestures)  {
				// Only enabled, event-consuming, non-tap gestures that require a border and have a
				// point count below 3 are kept.
				if(!gesture.isEnabled() || !gesture.getConsumeTouchEvents() || gesture.isTapGesture() || !gesture.getRequiresBorder() || gesture.getPointCount() >= 3) continue;
				if(gesture.getGesturePath() == null || gesture.getGesturePath().isEmpty()) continue;
				// The first entry of the swipe path is taken as the gesture's starting direction.
				GestureStartingDirection startingDirection = new GestureStartingDirection(gesture, gesture.getGesturePath().get(0));
				add(consumeEventZones, startingDirection, gesture.getStartingZones());
			}
			List<CustomGesture> graphicalGestures = GestureRepository.getInstance(context).getCustomGraphicalGestures(context);
			for(CustomGesture gg : graphicalGestures) {
				if(!gg.isEnabled() || !gg.getConsumeTouchEvents() || gg.isTapGesture() || !gg.getRequiresBorder() || gg.getPointCount() >= 3) continue;
				// More than two template points are required, and only the first two set the
				// direction. For example, pt1 (10,20) and pt2 (10,50) pass dx 0 and dy 30 to
				// Motion.calculateDirection.
				if(gg.getGraphicalGestureTemplate() == null || gg.getGraphicalGestureTemplate().pts == null || gg.getGraphicalGestureTemplate().pts.size() <= 2) continue;
				ContinuousGestureRecognizer.Pt pt1 = gg.getGraphicalGestureTemplate().pts.get(0);
				ContinuousGestureRecognizer.Pt pt2 = gg.getGraphicalGestureTemplate().pts.get(1);
				Motion.Direction direction = Motion.calculateDirection(pt2.x - pt1.x, pt2.y - pt1.y);
				GestureStartingDirection startingDirection = new GestureStartingDirection(gg, direction);
				add(consumeEventZones, startingDirection, gg.getStartingZones());
			}
		}
	}
	
	/**
	 * Removes every zone in remove from target, and a third next to a corner also removes that
	 * corner. For example, {TOP_LEFT_THIRD} removes both LEFT_TOP_CORNER and TOP_LEFT_THIRD.
	 */
	private static void remove(Set<TriggerEnum> target, Set<TriggerEnum> remove) {
		for(TriggerEnum triggerEnum : remove) {
			if(triggerEnum == TriggerEnum.LEFT_BOTTOM_THIRD || triggerEnum == TriggerEnum.BOTTOM_LEFT_THIRD) {
				target.remove(TriggerEnum.LEFT_BOTTOM_CORNER);
			}else
			if(triggerEnum == TriggerEnum.LEFT_TOP_THIRD || triggerEnum == TriggerEnum.TOP_LEFT_THIRD) {
				target.remove(TriggerEnum.LEFT_TOP_CORNER);
			}else
			if(triggerEnum == TriggerEnum.RIGHT_TOP_THIRD || triggerEnum == TriggerEnum.TOP_RIGHT_THIRD) {
				target.remove(TriggerEnum.RIGHT_TOP_CORNER);
			}else
			if(triggerEnum == TriggerEnum.RIGHT_BOTTOM_THIRD || triggerEnum == TriggerEnum.BOTTOM_RIGHT_THIRD) {
				target.remove(TriggerEnum.RIGHT_BOTTOM_CORNER);
			}
		}
		target.removeAll(remove);
	}
	
	/**
	 * LEFT and RIGHT expand to their two corners and three thirds, while TOP and BOTTOM expand to
	 * their three thirds only, since corners are filed under the side edges. Any other value is
	 * added as is. The same direction object is shared by all the sub-zones.
	 */
	private static void add(Map<TriggerEnum, GestureStartingDirections> map, GestureStartingDirection gestureStartingDirection, TriggerEnum...triggerEnums) {
		for(TriggerEnum triggerEnum : triggerEnums) {
			if(triggerEnum == TriggerEnum.LEFT) {
				addDirection(map, gestureStartingDirection, TriggerEnum.LEFT_BOTTOM_CORNER);
				addDirection(map, gestureStartingDirection, TriggerEnum.LEFT_BOTTOM_THIRD);
				addDirection(map, gestureStartingDirection, TriggerEnum.LEFT_CENTER_THIRD);
				addDirection(map, gestureStartingDirection, TriggerEnum.LEFT_TOP_THIRD);
				addDirection(map, gestureStartingDirection, TriggerEnum.LEFT_TOP_CORNER);
			}else
			if(triggerEnum == TriggerEnum.RIGHT) {
				addDirection(map, gestureStartingDirection, TriggerEnum.RIGHT_BOTTOM_CORNER);
				addDirection(map, gestureStartingDirection, TriggerEnum.RIGHT_BOTTOM_THIRD);
				addDirection(map, gestureStartingDirection, TriggerEnum.RIGHT_CENTER_THIRD);
				addDirection(map, gestureStartingDirection, TriggerEnum.RIGHT_TOP_THIRD);
				addDirection(map, gestureStartingDirection, TriggerEnum.RIGHT_TOP_CORNER);
			}else
			if(triggerEnum == TriggerEnum.TOP) {
				addDirection(map, gestureStartingDirection, TriggerEnum.TOP_RIGHT_THIRD);
				addDirection(map, gestureStartingDirection, TriggerEnum.TOP_CENTER_THIRD);
				addDirection(map, gestureStartingDirection, TriggerEnum.TOP_LEFT_THIRD);
			}else
			if(triggerEnum == TriggerEnum.BOTTOM) {
				addDirection(map, gestureStartingDirection, TriggerEnum.BOTTOM_RIGHT_THIRD);
				addDirection(map, gestureStartingDirection, TriggerEnum.BOTTOM_CENTER_THIRD);
				addDirection(map, gestureStartingDirection, TriggerEnum.BOTTOM_LEFT_THIRD);
			}else {
				addDirection(map, gestureStartingDirection, triggerEnum);
			}
		}
	}
	
	/**
	 * Creates the zone's bucket on first use, then appends to it.
	 */
	private static void addDirection(Map<TriggerEnum, GestureStartingDirections> map, GestureStartingDirection gestureStartingDirection, TriggerEnum triggerEnum) {
		GestureStartingDirections gd = map.get(triggerEnum);
		if(gd == null) {
			gd = new GestureStartingDirections();
			map.put(triggerEnum, gd);
		}
		gd.add(gestureStartingDirection);
	}
	
	public static Map<TriggerEnum, GestureStartingDirections> getConsumeEventZones(Context context) {
		// Returns an immutable empty map without touching the cache, so callers must not modify
		// the result.
		if(VersionUtil.isSpenMode(context)) return Collections.emptyMap();
		init(context);
		return consumeEventZones;
	}
	
	public static void markDirty() {
		dirty = true;
	}
	
	/**
	 * Holds a zone's candidates in insertion order, keeping duplicates. matchDirection returns
	 * true at the first match and false for an empty list.
	 */
	public static class GestureStartingDirections {
		private List<GestureStartingDirection> directions = new ArrayList<GestureStartingDirection>();
		public GestureStartingDirections() {
		}
		public void add(GestureStartingDirection direction) {
			this.directions.add(direction);
		}
		public boolean matchDirection(String packageName, Motion.Direction direction, int pointCount, boolean keyboard) {
			for(GestureStartingDirection g : this.directions) {
				if(g.match(packageName, direction, pointCount, keyboard)) {
					return true;
				}
			}
			return false;
		}
	}
	
	public static class GestureStartingDirection {
		private Gesture gesture;
		private Motion.Direction startingDirection;
		public GestureStartingDirection(Gesture gesture, Motion.Direction startingDirection) {
			super();
			this.gesture = gesture; 
			this.startingDirection = startingDirection;
		}
		/**
		 * A null direction matches any starting direction, and pointCount 0 matches any point
		 * count. With keyboard true, the gesture must be active on the keyboard. The gesture must
		 * also have a launch for the package whose type is not EMPTY. For example, a null
		 * direction with pointCount 2 against a gesture with point count 1 gives false.
		 */
		public boolean match(String packageName, Motion.Direction direction, int pointCount, boolean keyboard) {
			if(direction == null || direction == this.startingDirection) {
				if(pointCount != 0 && pointCount != gesture.getPointCount()) return false;
				if(keyboard && !gesture.isActiveOnKeyboard()) return false;
				Launch launch = this.gesture.getLaunchForApp(packageName);
				if(launch == null || launch.getType() == LaunchTypeEnum.EMPTY) return false;
				return true;
			}
			return false;
		}
	}
}

/*
 * Tracks every touch source (finger) of one gesture. Each source gets its own MotionStack from a
 * fixed pool of MAX, and a parallel array records which source owns each slot. Slots are handed
 * out in order by getOrCreatebySource, and clear frees them all. Separately, registerTap matches
 * the start points of single-point stacks against stored tap points across successive gestures to
 * count multi-taps. The map also holds per-gesture flags: OR'ed border codes, meta state, keyboard
 * and notification-panel visibility.
 */
package com.ralvaria.gc;

import android.content.Context;

import com.ralvaria.gc.trigger.TriggerEnum;
import com.ralvaria.gc.util.PropertiesRepository;

import java.util.Arrays;

public class MotionMap {
	public static final int MAX = 20;
	private MotionStack [] pool;
	/**
	 * Parallel to pool. Entry i is the source id that owns pool[i], or -1 when free. Only the
	 * first size entries are meaningful.
	 */
	private int [] sourceArray;
	private int size;
	private int borders;
	private long timestamp;
	//TAP related fields
	private Tap[] tap;
	/**
	 * Number of distinct tap points stored. tapCount is the highest hit count among them.
	 */
	private int tapSize;
	private int tapCount;
	private long tapTimestamp;
	private int metastate;
	private int tapMetastate;
	
	///keyboard related fields
	private boolean keyboardVisible;	
	
	///notification panel related fields
	private boolean notificationPanelVisible;	
	
	public MotionMap(){
		pool = new MotionStack[MAX];
		sourceArray = new int[MAX];
		size = 0;
		borders = 0;
		tap = new Tap[MAX];
		tapSize = 0;
		tapCount = 0;
		tapTimestamp = 0;
		metastate = 0;
		tapMetastate = 0;
		for (int i = 0; i<pool.length; i++){
			pool[i] = new MotionStack();
			sourceArray[i] = -1;
			tap[i] = new Tap();
		}
	}
	
	/**
	 * Works only when every active stack holds at most one point, meaning no finger moved. Any
	 * longer stack clears the tap state. Each finger's start point is matched to the nearest
	 * stored tap point closer than maxTapDistance, and that point's hit count is then incremented.
	 * The parameters source and matchTapSource are not read here.
	 */
	public void registerTap(int maxTapDistance, int source, boolean matchTapSource,  int metaState){
		if (!isEmpty()){
			// only single tap points are allowed
			boolean singleTap = true;
			for (int i=0; i<size; i++){
				if (pool[i].size()>1){
					singleTap = false;
					break;
				}
			}
			if (singleTap) {
				//tap detection
				long stamp = System.currentTimeMillis();
				boolean newTap = stamp-tapTimestamp>700;
				// && binds tighter than ||. The tap state resets after more than 700 ms since the
				// last tap, on a meta-state change, or when fewer than 3 fingers are down and
				// there are fewer of them than stored tap points.
				if (newTap || size<tapSize && size < 3 || metaState != tapMetastate){
					clearTap();
				}
				boolean firstTap = tapSize==0;
				
				//tap points search
				
				for (int index=0; index<size; index++){
					if (!pool[index].isEmpty()){
						Motion m = pool[index].get(0);
						int closest = -1;
						if (!newTap && !firstTap){ //not a new tap
							//iterate through stored tap points, select the closest one
							float minDist = Integer.MAX_VALUE;
							float dist;
							for (int i = 0; i<tapSize; i++){
								dist = tap[i].getDistance(m);
								if (dist < minDist && dist<maxTapDistance){
									minDist = dist;
									closest = i;
								}
							}
						}
						//if tap not found and stored tap points are at most 2 then clear tap buffer and make it as a new tap
						if (closest==-1) {
							// After clearTap, tapTimestamp is 0, so the recursive call sees both
							// newTap and firstTap as true. It then stores the points fresh and
							// cannot recurse again.
							if (!firstTap && (tapSize<=2 || size<=2)) { // current motion source doesn't belong to current taps, reset
								clearTap();
								registerTap(maxTapDistance, source, matchTapSource, metaState); //restart tap search for current position
								return;
							}else{
								//store tap in the next buffer position
								closest = tapSize;
								if (tapSize<MAX) {
									tapSize++;
								}
							}
						}
						tap[closest].setX(m.getX());
						tap[closest].setY(m.getY());
						tap[closest].incCount();
						tap[closest].setTimestamp(stamp);
						tapTimestamp = stamp;
						// Example: one finger taps twice near the same spot within 700 ms. The
						// first tap stores point 0 with count 1; the second matches point 0 and
						// raises tapCount to 2.
						tapCount = Math.max(tapCount, tap[closest].getCount());
						tapMetastate = metaState;
					}
				}
			} else { //more than a single point
				clearTap();
			}
		}
	}
	
	public void clearTap(){
		tapSize = 0;
		tapCount = 0;
		tapTimestamp = 0;
		tapMetastate = 0;
		for (int i = 0; i<tap.length; i++){
			tap[i].clear();
		}		
	}
	
	public int getTapCount(){
		return tapCount;
	}
	
	public int getTapPoints(){
		return tapSize;
	}
	
	/**
	 * The tap fields are left alone here, so tap counting continues across gestures until clearTap
	 * or a timeout resets it.
	 */
	public void clear(){
		for (int i = 0; i<MAX; i++){
			pool[i].clear();
			sourceArray[i] = -1;
		}
		size = 0;
		borders = 0;
		timestamp = 0;
		metastate = 0;
		notificationPanelVisible = false;
		keyboardVisible = false;
	}
	
	public int size () {
		return size;
	}
	
	/**
	 * Looks up the slot by a linear scan of the used slots. Creating the first slot of a gesture
	 * stamps timestamp, which clear resets to 0.
	 */
	public MotionStack getOrCreatebySource(int source){
		for (int i = 0; i<size; i++){
			if (sourceArray[i]==source) {
				return pool[i];
			}
		}
		if (size==0){
			timestamp = System.currentTimeMillis();
		}	
		sourceArray[size] = source;
		size++;
		return size<MAX ? pool[size-1] : null;		
	}

	public MotionStack getStack(int index) {
		return pool[index];
	}
	
	public boolean isEmpty(){
		if (size==0){
			return true;
		}
		for (int i=0; i<size; i++){
			if (pool[i].size()!=0){
				return false;
			}
		}
		return true;
	}

	@Override
	public String toString() {
		return "MotionMap [size=" + size + ", pool=" + Arrays.toString(Arrays.copyOf(pool, size)) + 
				", sourceArray=" + Arrays.toString(Arrays.copyOf(sourceArray, size)) + "]";
	}
	
	public int getLastSource(){
		return size>0 ? sourceArray[size-1] : 0;
	}
	
	/**
	 * Returns true if finger started in given trigger area
	 */
	public boolean hitTrigger(Context context, TriggerEnum te, PropertiesRepository propertiesRepository){
		// Width and height are the calibrated values for the current rotation. The check is true
		// if any finger's first point matches, using the map-wide OR of border codes.
		int rotation = propertiesRepository.getRotation(context);
		int width = propertiesRepository.getCalibratedWidth(rotation);
		int height = propertiesRepository.getCalibratedHeight(rotation);


		for (int index=0; index<size; index++){
			if (pool[index].hitTrigger(te, borders, width, height)){
				return true;
			}
		}
		return false;
	}

	public void addBorder(int borderCode){
		borders |= borderCode;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public int getSource(int index) {
		return sourceArray[index];
	}

	public int getMetastate() {
		return metastate;
	}

	public void setMetastate(int metastate) {
		this.metastate = metastate;
	}

	public int getTapMetastate() {
		return tapMetastate;
	}

	public boolean isKeyboardVisible() {
		return keyboardVisible;
	}

	public void setKeyboardVisible(boolean keyboardVisible) {
		this.keyboardVisible = keyboardVisible;
	}

	public void setNotificationPanelVisible(boolean notificationPanelVisible) {
		this.notificationPanelVisible = notificationPanelVisible;
	}

	public boolean isNotificationPanelVisible() {
		return notificationPanelVisible;
	}
}

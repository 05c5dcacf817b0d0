/*
 * Records one finger's path as a list of Motion points in a preallocated pool. The pooled objects
 * are overwritten in place instead of allocated per sample. Pushes that carry a direction merge
 * runs of similar directions, so the stack keeps only the turning points of the path. The first
 * point decides trigger hits, and the last two give the latest delta.
 */
package com.ralvaria.gc;

import com.ralvaria.gc.trigger.TriggerEnum;

import java.util.Arrays;

public class MotionStack {
	
	public static int MAX = 80;
	
	private Motion[] pool;
	private int size;
	private int borders;
	private Motion lastMotion = null;
	private boolean lastMotionSet;	
	private boolean actionUp;
	private Motion lastTest;

	public MotionStack(){
		
		// Every slot is filled with a Motion up front. The push overloads that take coordinates
		// reuse these objects, and push(Motion) replaces one.
		pool = new Motion[MAX+10];
		size = 0;
		for (int i = 0; i<pool.length; i++){
			pool[i] = new Motion();
		}
		lastMotion = new Motion();
		lastMotionSet = false;
		lastTest = new Motion();
	}
	
	public int size () {
		return size;
	}
	
	public boolean isEmpty(){
		return size==0;
	}
	
	public void push(Motion m){
		pool[size] = m;
		size++;
	}

	public Motion firstElement(){
		return pool[0];
	}

	public Motion peek(){
		if (size>0){
			return pool[size-1];
		}
		return null;
	}
	
	/**
	 * Only size and the two flags are reset. borders, lastMotion and lastTest keep their values
	 * and contents.
	 */
	public void clear() {
		size = 0;
		lastMotionSet = false;
		actionUp = false;
	}
	
	public void setBorders(int borderCode){
		borders = borderCode;
	}
	
	public int getBorders(){
		return borders;
	}
	
	public void push(float x, float y){
		Motion m = pool[size];
		m.setX(x);
		m.setY(y);
		m.setDirection(null);
		size++;
	}
	
	public void push(float x, float y, Motion.Direction direction){		
		// Collapses zig-zags. For example, with directions …, R, UR and then R pushed, R is
		// similar to UR (bit 2), so UR is dropped. The point before it is also R, so it is dropped
		// too, and the new R point takes that slot with the latest coordinates.
		if (size>=3 && direction.isSimilarDirection(pool[size-1].getDirection())&& pool[size-1].getDirection().isSimilarDirection(pool[size-2].getDirection())){
			size--;
			if (pool[size-1].getDirection()==direction){
				size--;
			}				
		}
		Motion m = pool[size];
		m.setX(x);
		m.setY(y);	
		m.setDirection(direction);
		size++;
	}	
	
	public void updateLastDirection(Motion.Direction direction){
		// If the new direction equals the one before the last point, the last point is merged into
		// it. The previous point takes the last point's coordinates and size shrinks by one.
		if (size>1 && direction == pool[size-2].getDirection()){
			
			size--;
			pool[size-1].setX(pool[size].getX());
			pool[size-1].setY(pool[size].getY());
		}else{
			pool[size-1].setDirection(direction);
		}
	}
	
	public void setLastMotion(float x, float y){
		lastMotion.setX(x);
		lastMotion.setY(y);
		lastMotionSet = true;
	}	
	
	/**
	 * Returns true if starting point is on the border location
	 */
	public boolean isBorder(){		
		return borders!=0;
	}

	public Motion get(int index) {
		return pool[index];
	}

	public Motion getLastMotion() {
		return lastMotionSet ? lastMotion : null;
	}

	@Override
	public String toString() {
		return "MotionStack [size=" + size + ", pool=" + Arrays.toString(Arrays.copyOf(pool, size)) + ", borders=" + borders + "]";
	}

	public void setActionUp(boolean actionUp) {
		this.actionUp = actionUp;
	}

	public boolean isActionUp() {
		return actionUp;
	}

	public Motion getLastTest() {
		return lastTest;
	}
	
	public void setLastTest(float x, float y) {
		this.lastTest.setX(x);
		this.lastTest.setY(y);
	}
	
	public boolean hitTrigger(TriggerEnum te, int borderCode, int width, int height){
		if (size>0){
			Motion startMotion = pool[0];
			return te.match(startMotion.getX(), startMotion.getY(), borderCode, width, height);
		}
		return false;
	}

	public float getLastDx(){
		// Zero when fewer than two points exist, so callers get no movement instead of an index
		// error.
		return size>1 ? pool[size-1].getX() - pool[size-2].getX() : 0;
	}

	public float getLastDy(){
		return size>1 ? pool[size-1].getY() - pool[size-2].getY() : 0;
	}

}

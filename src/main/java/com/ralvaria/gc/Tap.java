package com.ralvaria.gc;

/**
 * One tap point of a tap sequence: where the last tap near it landed, how many taps landed near
 * it, and when the last one did.
 */
public class Tap {

	private float x;
	private float y;
	private int count;
	private long timestamp;

	/**
	 * Straight-line distance from the stored point, in the units of Motion's coordinates.
	 */
	public float getDistance(Motion m) {
		return (float) Math.hypot(m.getX() - x, m.getY() - y);
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

	public void incCount() {
		count++;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public int getCount() {
		return count;
	}

	/**
	 * Back to the state of a new Tap, so one object can be reused for the next sequence.
	 */
	public void clear() {
		x = 0;
		y = 0;
		count = 0;
		timestamp = 0;
	}
}

/*
 * Holds one touch sample: a screen point plus an optional direction. It also classifies a movement
 * delta into one of eight compass directions.
 */
package com.ralvaria.gc;

public class Motion {
	/**
	 * 0.4142 and 2.4142 are tan 22.5° and tan 67.5°. They split the plane into eight 45° sectors
	 * centred on the axes and diagonals.
	 */
	private static final float TAN_22_5 = 0.4142f;
	private static final float TAN_67_5 = 2.4142f;
	public enum Direction{
		LEFT("L", 1, true),
		RIGHT("R", 2, true),
		UP("U", 4, true),
		DOWN("D", 8, true),
		UP_LEFT("UL", 5, false),
		UP_RIGHT("UR", 6, false),
		DOWN_LEFT("DL", 9, false),
		DOWN_RIGHT("DR", 10, false),
		PINCH("P", 0, false),
		EXPAND("E", 0, false),
		TAP("T", 0, false),
		HOLD("H", 0, false),
		CW("CW", 0, false),
		CCW("CCW", 0, false);
		
		private String abreviation;
		/**
		 * Bit flags: LEFT 1, RIGHT 2, UP 4, DOWN 8. Each diagonal is the OR of its two axes, and
		 * gestures without a direction use 0.
		 */
		int bit;
		boolean perpendicular;
		
		Direction(String abreviation, int bit, boolean perpendicular){
			this.abreviation = abreviation;
			this.bit = bit;
			this.perpendicular = perpendicular;
		}

		public String getAbreviation() {
			return abreviation;
		}
		
		public int getBit(){
			return bit;
		}
		
		public boolean isSimilarDirection(Direction direction){
			if (this==direction){
				return true;
			}	
			if (this.perpendicular == direction.perpendicular){
				return false;
			}		
			// Reached only when one direction is axis-aligned and the other is not. For example,
			// UP (4) and UP_LEFT (5) share bit 4 and are similar, while UP and DOWN_LEFT (9) are
			// not. Bit-0 directions never match here.
			return (this.getBit()&direction.getBit())>0;
		}
		
	}
	/**
	 * Touch coordinates X&Y
	 */
	private float x;
	private float y;
	private Direction direction;
	
	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public boolean hasDirection() {
		return direction!=null;
	}
	
	@Override
	public String toString() {
		return "Motion [x=" + x + ", y=" + y + ", direction=" + direction + "]";
	}

	public Direction getDirection() {
		return direction;
	}

	public void setDirection(Direction direction) {
		this.direction = direction;
	}
	
	/**
	 * Negative deltaY counts as UP. For example, dx=10, dy=-3 gives 0.3, which is RIGHT. dx=-5,
	 * dy=-5 gives 1.0, which is UP_LEFT. dx=0 skips the division and picks UP or DOWN from the
	 * sign of dy.
	 */
	public static Direction calculateDirection(float deltaX, float deltaY) {
		if (deltaX==0){
			return deltaY<0 ? Direction.UP : Direction.DOWN;
		}			
		float absTan = Math.abs(deltaY/deltaX);
		if (absTan < TAN_22_5) {
			return deltaX>0 ? Direction.RIGHT : Direction.LEFT;
		} else if (absTan > TAN_67_5) {
			return deltaY<0 ? Direction.UP : Direction.DOWN;
		} else {
			if (deltaX>0){
				return deltaY<0 ? Direction.UP_RIGHT : Direction.DOWN_RIGHT;
			}
			return deltaY<0 ? Direction.UP_LEFT : Direction.DOWN_LEFT;
		}
	}
}

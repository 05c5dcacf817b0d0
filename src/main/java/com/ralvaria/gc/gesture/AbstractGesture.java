package com.ralvaria.gc.gesture;

/**
 * Base of the stored gestures: holds the enabled flag that every gesture kind shares. Disabled
 * gestures are skipped in matching and drawn struck through.
 */
public abstract class AbstractGesture implements Gesture {

	/**
	 * True by default, so a new gesture takes part in matching until disabled.
	 */
	private boolean enabled = true;

	@Override
	public boolean isEnabled() {
		return enabled;
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
}

package com.galnovik.camera;

/**
 * Set while a timed capture counts down; mode swipes are refused then.
 */
public final class LockState {

	private static LockState instance;
	private boolean locked;

	public static synchronized LockState getInstance() {
		if (instance == null) {
			instance = new LockState();
		}
		return instance;
	}

	public final boolean isLocked() {
		return locked;
	}

	public final void setLocked(boolean locked) {
		this.locked = locked;
	}
}

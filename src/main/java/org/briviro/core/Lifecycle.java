package org.briviro.core;

/**
 * Whether the app is in the foreground: {@code true} between the activity's onResume and onPause.
 */
public final class Lifecycle {

	private static volatile boolean active;

	private Lifecycle() {
	}

	static void setActive(final boolean active) {
		Lifecycle.active = active;
	}

	public static boolean isActive() {
		return active;
	}
}

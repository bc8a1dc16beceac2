package org.briviro.core;

import android.app.Activity;

/**
 * The app's name and its end.
 */
public final class SystemManager {

	private static String appName;

	private SystemManager() {
	}

	static void setAppName(final String name) {
		appName = name;
	}

	/**
	 * @return the app's name, as the descriptor gives it
	 */
	public static String getAppName() {
		return appName;
	}

	/**
	 * Finishes the activity on the UI thread; the process (and the JVM) goes on. The ended MIDlet
	 * gets no more lifecycle calls.
	 */
	public static void exit() {
		Launcher.midlet = null;
		final Activity activity = Platform.getActivity();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.finish();
			}
		});
	}
}

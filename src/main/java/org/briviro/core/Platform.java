package org.briviro.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * The activity the runtime runs in and a handler on its main thread; set by the {@link Launcher}.
 */
public final class Platform {

	private static Activity activity;

	private static Handler handler;

	private Platform() {
	}

	static void setActivity(final Activity activity) {
		Platform.activity = activity;
		handler = new Handler(Looper.getMainLooper());
	}

	public static Activity getActivity() {
		return activity;
	}

	/**
	 * @return a handler whose posts run on the main (UI) thread
	 */
	public static Handler getHandler() {
		return handler;
	}
}

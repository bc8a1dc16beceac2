// Stand-in for the SNS sign-in/social kit (not the real kit): it lets Social run and only logs.
package me.gall.skuld;

import android.content.Context;
import android.util.Log;

import java.util.Map;

import me.gall.skuld.adapter.FeatureNotSupportException;
import me.gall.skuld.adapter.SNSPlatformAdapter;

/**
 * STAND-IN for the SNS kit, a third-party sign-in/social service that is not part of this project
 * and is not rebuilt here. It signs nobody in and shows nothing: it keeps the one adapter that
 * {@link #init} makes and logs (tag "SNS") each call the host makes, so the host's code runs.
 */
public final class SNSPlatformManager {

	private static final String TAG = "SNS";

	private static SNSPlatformAdapter adapter;

	private SNSPlatformManager() {
	}

	/**
	 * Starts the kit for the app; a later call starts it again with a new adapter.
	 */
	public static void init(final Context context, final String appName, final Map<String, String> options) {
		Log.i(TAG, "init " + appName);
		adapter = new SNSPlatformAdapter() {
			@Override
			public void launch(final int feature) throws FeatureNotSupportException {
				Log.i(TAG, "launch " + feature);
			}
		};
	}

	/**
	 * @return the adapter of the last {@link #init}, or null before it
	 */
	public static SNSPlatformAdapter getAdapter() {
		return adapter;
	}

	public static void onResume() {
		Log.i(TAG, "resume");
	}

	public static void onPause() {
		Log.i(TAG, "pause");
	}

	public static void onDestroy() {
		Log.i(TAG, "destroy");
	}
}

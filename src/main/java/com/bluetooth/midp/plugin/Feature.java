package com.bluetooth.midp.plugin;

/**
 * A plug-in the descriptor names; the launcher creates it by its class name and inits it with the
 * config text the descriptor gives it.
 */
public interface Feature {

	/**
	 * @param config the feature's config lines from the descriptor (PropertyFile text), maybe empty
	 */
	void init(String config);

	String getName();

	/**
	 * Called when the launcher activity is destroyed.
	 */
	void onDestroy();
}

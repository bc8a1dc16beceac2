package com.bluetooth.midp.device;

/**
 * The screen a MIDlet draws on.
 */
public interface Device {

	/**
	 * @return the width of the screen, in pixels
	 */
	int getWidth();

	/**
	 * @return the height of the screen, in pixels
	 */
	int getHeight();
}

package com.bluetooth.display;

import android.view.View;

import org.briviro.core.DeviceManager;
import org.briviro.plugin.device.MIDPDevice;

/**
 * A {@code Canvas} draws the whole device screen itself: {@link Display} calls {@link #paint}
 * with the Graphics of the device screen, and shows that screen as the canvas's view.
 */
public abstract class Canvas extends Displayable {

	/**
	 * Draws the canvas.
	 *
	 * @param g the Graphics of the device screen
	 */
	public abstract void paint(com.a.a.d.k g);

	/**
	 * @return the device's screen view
	 */
	@Override
	public View getView() {
		return ((MIDPDevice) DeviceManager.device).getView();
	}

	@Override
	public int getDisplayableType() {
		return CANVAS;
	}
}

package com.bluetooth.display;

import android.view.View;

import com.bluetooth.midp.display.Graphics;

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
	public abstract void paint(Graphics g);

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

	/**
	 * Repaints through the Display showing this canvas; does nothing while none shows it.
	 */
	protected final void repaint() {
		final Display display = owner;
		if (display != null) {
			display.repaint(this);
		}
	}

	/**
	 * Services pending repaints: a repaint runs at once when it can, so this only lets a deferred
	 * one on the UI thread go first.
	 */
	protected final void serviceRepaints() {
		Display.yieldThread();
	}
}

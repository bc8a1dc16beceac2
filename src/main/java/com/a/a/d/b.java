package com.a.a.d;

import com.bluetooth.display.Canvas;
import com.bluetooth.display.Display;

/**
 * The game's canvas base: the MIDP canvas callbacks under the names the game was compiled with.
 */
public abstract class b extends Canvas {

	/**
	 * Paints the canvas.
	 */
	protected abstract void a(k g);

	/**
	 * The canvas is hidden (the game pauses).
	 */
	protected abstract void ak();

	/**
	 * The canvas is shown.
	 */
	protected abstract void al();

	/**
	 * A key was pressed.
	 */
	protected abstract void c(int keyCode);

	/**
	 * A key was released.
	 */
	protected abstract void e(int keyCode);

	@Override
	public final void paint(final k g) {
		a(g);
	}

	@Override
	protected final void onHide() {
		ak();
	}

	@Override
	protected final void onShow() {
		al();
	}

	@Override
	protected final void onKeyPressed(final int key) {
		c(key);
	}

	@Override
	protected final void onKeyReleased(final int key) {
		e(key);
	}

	/**
	 * Repaints through the Display showing this canvas; does nothing while none shows it.
	 */
	protected final void W() {
		final Display display = owner;
		if (display != null) {
			display.repaint(this);
		}
	}

	/**
	 * Services pending repaints: a repaint runs at once when it can, so this only lets a deferred
	 * one on the UI thread go first.
	 */
	protected final void X() {
		Display.yieldThread();
	}
}

package com.bluetooth.midp.game;

import com.bluetooth.display.Canvas;

/**
 * A {@link Canvas} that also keeps which game keys are held down; {@link com.bluetooth.display.Display}
 * reports each press and release.
 */
public abstract class GameCanvas extends Canvas {

	public static final int UP_PRESSED = 1 << 1;
	public static final int LEFT_PRESSED = 1 << 2;
	public static final int RIGHT_PRESSED = 1 << 5;
	public static final int DOWN_PRESSED = 1 << 6;
	public static final int FIRE_PRESSED = 1 << 8;

	private volatile int keyStates;

	@Override
	public int getDisplayableType() {
		return GAMECANVAS;
	}

	/**
	 * Records a key's press or release.
	 *
	 * @param action  0 pressed, 1 released
	 * @param keyCode the MIDP key code
	 */
	public final void setKeyState(final int action, final int keyCode) {
		final int bit = gameKey(keyCode);
		if (action == 0) {
			keyStates |= bit;
		} else {
			keyStates &= ~bit;
		}
	}

	// The arrows and select, or the digits 2, 4, 6, 8 and 5.
	private static int gameKey(final int keyCode) {
		switch (keyCode) {
		case -1:
		case 50:
			return UP_PRESSED;
		case -2:
		case 56:
			return DOWN_PRESSED;
		case -3:
		case 52:
			return LEFT_PRESSED;
		case -4:
		case 54:
			return RIGHT_PRESSED;
		case -5:
		case 53:
			return FIRE_PRESSED;
		default:
			return 0;
		}
	}
}

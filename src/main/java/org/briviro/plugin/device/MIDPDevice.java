package org.briviro.plugin.device;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.bluetooth.midp.display.Graphics;
import com.bluetooth.connector.Connection;
import com.bluetooth.display.Display;
import com.bluetooth.midp.connector.HttpConnection;
import com.bluetooth.midp.device.Device;

import java.io.IOException;

import org.briviro.core.MessageDispatcher;

/**
 * The MIDP phone: a 320x240 screen drawn into a Bitmap and shown scaled in a View, its keys
 * and its connections.
 */
public final class MIDPDevice implements Device {

	public static final int WIDTH = 320;

	public static final int HEIGHT = 240;

	private final Bitmap screen = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);

	private final ImageView view;

	public MIDPDevice(final Context context) {
		view = new ImageView(context) {
			@Override
			protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
				super.onSizeChanged(w, h, oldw, oldh);
				// the screen is laid out: the current Canvas paints
				MessageDispatcher.sendEmpty(40965);
			}
		};
		view.setScaleType(ImageView.ScaleType.FIT_CENTER);
		view.setBackgroundColor(0xff000000);
		view.setImageBitmap(screen);
	}

	@Override
	public int getWidth() {
		return WIDTH;
	}

	@Override
	public int getHeight() {
		return HEIGHT;
	}

	/**
	 * @return the screen view, showing the screen Bitmap scaled to fit
	 */
	public View getView() {
		return view;
	}

	/**
	 * @return a new Graphics on the screen Bitmap, with no clip
	 */
	public Graphics getCanvas() {
		return new Graphics(new Canvas(screen));
	}

	/**
	 * Shows what was drawn on the screen Bitmap; any thread may call it.
	 */
	public void flushCanvas() {
		view.postInvalidate();
	}

	/**
	 * Opens an http(s) connection; the mode and the time-outs are those of the http stack.
	 * 
	 * @throws IOException if the URL is not http(s) or the connection cannot be made
	 */
	public Connection openConnection(final String url, final int mode, final boolean timeouts) throws IOException {
		if (url.startsWith("http://") || url.startsWith("https://")) {
			return new HttpConnection(url, timeouts);
		}
		throw new IOException("No connection for " + url);
	}

	/**
	 * @param n 1 for the left soft key, 2 for the right one
	 * @return the MIDP key code of that soft key: -6 or -7
	 */
	public static int getSoftKeyCode(final int n) {
		return n == 1 ? -6 : -7;
	}

	/**
	 * @return the MIDP code of an Android key, or 0 if the phone has no such key
	 */
	private static int toMIDPKey(final int keyCode) {
		if (keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9) {
			return '0' + keyCode - KeyEvent.KEYCODE_0;
		}
		switch (keyCode) {
		case KeyEvent.KEYCODE_DPAD_UP:
			return -1;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			return -2;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			return -3;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			return -4;
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			return -5;
		case KeyEvent.KEYCODE_SOFT_LEFT:
			return getSoftKeyCode(1);
		case KeyEvent.KEYCODE_SOFT_RIGHT:
			return getSoftKeyCode(2);
		case KeyEvent.KEYCODE_STAR:
			return '*';
		case KeyEvent.KEYCODE_POUND:
			return '#';
		default:
			return 0;
		}
	}

	/**
	 * Hands a key press (or its repeat) of a phone key to the Display.
	 * 
	 * @return false if the phone has no such key
	 */
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		final int key = toMIDPKey(keyCode);
		if (key == 0) return false;
		if (event.getRepeatCount() > 0) Display.instance.onKeyRepeated(key);
		else Display.instance.onKeyPressed(key);
		return true;
	}

	/**
	 * Hands a key release of a phone key to the Display.
	 * 
	 * @return false if the phone has no such key
	 */
	public boolean onKeyUp(final int keyCode, final KeyEvent event) {
		final int key = toMIDPKey(keyCode);
		if (key == 0) return false;
		Display.instance.onKeyReleased(key);
		return true;
	}
}

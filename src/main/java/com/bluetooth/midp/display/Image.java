package com.bluetooth.midp.display;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.enhance.MIDPHelper;

/**
 * The game's Image: a {@link Bitmap}, loaded from the packaged resources or made mutable.
 */
public class Image {

	final Bitmap bitmap;

	private Image(final Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * Loads a packaged PNG, by the same path rules as {@link MIDPHelper#getResourceAsStream}.
	 *
	 * @throws IOException if there is no such resource or it is no image
	 */
	public static Image createImage(final String path) throws IOException {
		final InputStream in = MIDPHelper.getResourceAsStream(path);
		if (in == null) {
			throw new IOException("No image " + path);
		}
		try {
			final Bitmap bitmap = BitmapFactory.decodeStream(in);
			if (bitmap == null) {
				throw new IOException("Not an image: " + path);
			}
			return new Image(bitmap);
		} finally {
			in.close();
		}
	}

	/**
	 * Makes a mutable image, white all over, to draw on through {@link #getGraphics()}.
	 */
	public static Image createImage(final int w, final int h) {
		final Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xffffffff);
		return new Image(bitmap);
	}

	/**
	 * @return a new Graphics drawing on this (mutable) image
	 */
	public Graphics getGraphics() {
		return new Graphics(new Canvas(bitmap));
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}
}

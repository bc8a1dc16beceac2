package com.a.a.d;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.enhance.MIDPHelper;

/**
 * The game's Image: a {@link Bitmap}, loaded from the packaged resources or made mutable.
 */
public class l {

	final Bitmap bitmap;

	private l(final Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	/**
	 * Loads a packaged PNG, by the same path rules as {@link MIDPHelper#p}.
	 *
	 * @throws IOException if there is no such resource or it is no image
	 */
	public static l t(final String path) throws IOException {
		final InputStream in = MIDPHelper.p(path);
		if (in == null) {
			throw new IOException("No image " + path);
		}
		try {
			final Bitmap bitmap = BitmapFactory.decodeStream(in);
			if (bitmap == null) {
				throw new IOException("Not an image: " + path);
			}
			return new l(bitmap);
		} finally {
			in.close();
		}
	}

	/**
	 * Makes a mutable image, white all over, to draw on through {@link #ay()}.
	 */
	public static l f(final int w, final int h) {
		final Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xffffffff);
		return new l(bitmap);
	}

	/**
	 * @return a new Graphics drawing on this (mutable) image
	 */
	public k ay() {
		return new k(new Canvas(bitmap));
	}

	public int getWidth() {
		return bitmap.getWidth();
	}

	public int getHeight() {
		return bitmap.getHeight();
	}
}

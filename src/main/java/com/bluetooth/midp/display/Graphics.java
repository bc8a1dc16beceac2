package com.bluetooth.midp.display;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * The game's Graphics: MIDP drawing on an android {@link Canvas}. Colours are 0xRRGGBB and
 * always opaque; positions are placed by MIDP anchors.
 */
public class Graphics {

	public static final int HCENTER = 1;
	public static final int VCENTER = 2;
	public static final int LEFT = 4;
	public static final int RIGHT = 8;
	public static final int TOP = 16;
	public static final int BOTTOM = 32;
	public static final int BASELINE = 64;

	private final Canvas canvas;

	private final Paint paint = new Paint();

	/**
	 * The canvas state is saved once here, so each new clip can go back to the whole canvas.
	 */
	public Graphics(final Canvas canvas) {
		this.canvas = canvas;
		paint.setAntiAlias(false);
		paint.setTextSize(18);
		paint.setStrokeWidth(1);
		paint.setColor(0xff000000);
		canvas.save();
	}

	/**
	 * Sets the colour.
	 *
	 * @param rgb 0xRRGGBB; the top byte is dropped
	 */
	public void setColor(final int rgb) {
		paint.setColor(0xff000000 | rgb);
	}

	/**
	 * Sets the colour from its red, green and blue parts, each 0..255.
	 */
	public void setColor(final int r, final int g, final int b) {
		setColor((r & 0xff) << 16 | (g & 0xff) << 8 | (b & 0xff));
	}

	/**
	 * Draws a string; the anchor places (x, y) at its LEFT, HCENTER or RIGHT and its TOP,
	 * BASELINE or BOTTOM (0 is TOP|LEFT).
	 */
	public void drawString(final String str, final int x, final int y, final int anchor) {
		final Paint.FontMetricsInt fm = paint.getFontMetricsInt();
		int baseline = y - fm.ascent;
		if ((anchor & BASELINE) != 0) {
			baseline = y;
		} else if ((anchor & BOTTOM) != 0) {
			baseline = y - fm.descent;
		}
		paint.setStyle(Paint.Style.FILL);
		canvas.drawText(str, left(x, (int) Math.ceil(paint.measureText(str)), anchor), baseline, paint);
	}

	/**
	 * Draws an image; the anchor places (x, y) at its LEFT, HCENTER or RIGHT and its TOP,
	 * VCENTER or BOTTOM (0 is TOP|LEFT).
	 */
	public void drawImage(final Image img, final int x, final int y, final int anchor) {
		int top = y;
		if ((anchor & VCENTER) != 0) {
			top -= img.getHeight() / 2;
		} else if ((anchor & BOTTOM) != 0) {
			top -= img.getHeight();
		}
		canvas.drawBitmap(img.bitmap, left(x, img.getWidth(), anchor), top, null);
	}

	private static int left(final int x, final int width, final int anchor) {
		if ((anchor & HCENTER) != 0) {
			return x - width / 2;
		}
		return (anchor & RIGHT) != 0 ? x - width : x;
	}

	/**
	 * Draws a rectangle's outline, covering (w + 1) by (h + 1) pixels.
	 */
	public void drawRect(final int x, final int y, final int w, final int h) {
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(x + 0.5f, y + 0.5f, x + w + 0.5f, y + h + 0.5f, paint);
	}

	/**
	 * Fills a rectangle of w by h pixels.
	 */
	public void fillRect(final int x, final int y, final int w, final int h) {
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(x, y, x + w, y + h, paint);
	}

	/**
	 * Draws the outline of an arc of the ellipse in the rectangle; angles in degrees,
	 * counter-clockwise from 3 o'clock.
	 */
	public void drawArc(final int x, final int y, final int w, final int h, final int startAngle, final int arcAngle) {
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawArc(new RectF(x, y, x + w, y + h), -startAngle, -arcAngle, false, paint);
	}

	/**
	 * Sets the clip: later drawing shows only inside this rectangle.
	 */
	public void setClip(final int x, final int y, final int w, final int h) {
		canvas.restore();
		canvas.save();
		canvas.clipRect(x, y, x + w, y + h);
	}

	/**
	 * Fills an arc (a pie slice) of the ellipse in the rectangle; angles as for the outline.
	 */
	public void fillArc(final int x, final int y, final int w, final int h, final int startAngle, final int arcAngle) {
		paint.setStyle(Paint.Style.FILL);
		canvas.drawArc(new RectF(x, y, x + w, y + h), -startAngle, -arcAngle, true, paint);
	}
}

/*
 * Paints a known scene through a Canvas shown on the Display and reads single pixels back from the
 * device screen bitmap. The checks pin down MIDP geometry: fill and outline sizes, the clip, image
 * and text anchors, and arcs. The Game canvas records show calls and keys and keeps its background
 * shade in a volatile field. A second thread changes that shade and calls repaint and
 * serviceRepaints, proving that painting reaches the same bitmap from off the main thread.
 */
package com.bluetooth.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bluetooth.midp.display.Graphics;
import com.bluetooth.midp.display.Image;

import org.briviro.core.DeviceManager;
import org.briviro.core.Launcher;
import org.briviro.plugin.device.MIDPDevice;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanvasTest {

	/**
	 * This is the opaque form of Game's starting shade; drawn() treats it as empty screen.
	 */
	private static final int BG = 0xff123456;

	/** Paints with every draw call the game uses; remembers the keys and the show calls. */
	static final class Game extends Canvas {
		/**
		 * volatile because the repaint thread in the test writes it and paint reads it.
		 */
		volatile int shade = 0x123456;
		int key;
		int shown;

		@Override
		public void paint(final Graphics g) {
			// Alpha is forced to 0xff so the fill is opaque; with the starting shade this gives
			// BG.
			g.setColor(0xff000000 | shade);
			g.fillRect(0, 0, 320, 240);
			g.setColor(255, 0, 0);
			g.fillRect(10, 10, 20, 20);
			// An outline of 10 by 10 covers 40..50, so both (40,10) and (50,20) are red while the
			// inside stays background.
			g.drawRect(40, 10, 10, 10);
			g.setClip(100, 100, 10, 10);
			g.setColor(0x00ff00);
			g.fillRect(0, 0, 320, 240);
			// Without resetting the clip to the full screen, every later draw would be cut to the
			// 10 px green square.
			g.setClip(0, 0, 320, 240);
			final Image img = Image.createImage(10, 6);
			final Graphics ig = img.getGraphics();
			ig.setColor(0x0000ff);
			ig.fillRect(0, 0, 10, 6);
			g.drawImage(img, 200, 50, Graphics.HCENTER | Graphics.VCENTER);
			g.drawImage(img, 300, 200, Graphics.BOTTOM | Graphics.RIGHT);
			g.setColor(0xffffff);
			g.drawString("HH", 60, 150, 0);
			g.drawString("HH", 60, 200, Graphics.TOP | Graphics.RIGHT);
			// A full 360 degree arc in a 20 px box is a disc centred at (260,110).
			g.fillArc(250, 100, 20, 20, 0, 360);
			// 0 to 180 degrees is the upper half of the outline, from the right end over the top
			// to the left.
			g.drawArc(250, 140, 20, 20, 0, 180);
		}

		@Override
		protected void onHide() {
			shown--;
		}

		@Override
		protected void onShow() {
			shown++;
		}

		@Override
		protected void onKeyPressed(final int keyCode) {
			key = keyCode;
		}

		@Override
		protected void onKeyReleased(final int keyCode) {
			// Releases are stored negated so they can be told apart from presses.
			key = -keyCode;
		}
	}

	/** True if any pixel of the rectangle is not the background. */
	private static boolean drawn(final Bitmap s, final int x0, final int y0, final int x1, final int y1) {
		// The scan goes column by column and stops at the first non-background pixel; an empty
		// range returns false.
		for (int x = x0; x < x1; x++) {
			for (int y = y0; y < y1; y++) {
				if (s.getPixel(x, y) != BG) return true;
			}
		}
		return false;
	}

	@Test
	public void canvasPaintsThroughDisplayIntoDeviceScreen() throws Exception {
		final Activity activity = Robolectric.buildActivity(Launcher.class).setup().get();
		final Game game = new Game();
		Display.instance.setCurrent(game);
		shadowOf(Looper.getMainLooper()).idle();
		final MIDPDevice device = (MIDPDevice) DeviceManager.device;
		assertSame(device.getView(), ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		// Showing through the Display calls onShow exactly once.
		assertEquals(1, game.shown);
		final Bitmap s = ((BitmapDrawable) ((ImageView) device.getView()).getDrawable()).getBitmap();

		assertEquals(BG, s.getPixel(0, 0));
		assertEquals(0xffff0000, s.getPixel(10, 10));
		assertEquals(0xffff0000, s.getPixel(29, 29));
		// fillRect(10,10,20,20) ends at 29, one pixel short of where drawRect with the same size
		// would end.
		assertEquals(BG, s.getPixel(30, 30));
		// outline: w + 1 by h + 1 pixels, hollow
		assertEquals(0xffff0000, s.getPixel(40, 10));
		assertEquals(0xffff0000, s.getPixel(50, 20));
		assertEquals(BG, s.getPixel(45, 15));
		assertEquals(BG, s.getPixel(51, 20));
		// the clip kept the green fill to 100..109
		assertEquals(0xff00ff00, s.getPixel(100, 100));
		assertEquals(0xff00ff00, s.getPixel(109, 109));
		assertEquals(BG, s.getPixel(110, 105));
		assertEquals(BG, s.getPixel(99, 105));
		// HCENTER|VCENTER at (200, 50): 195..204 x 47..52
		assertEquals(0xff0000ff, s.getPixel(195, 47));
		assertEquals(0xff0000ff, s.getPixel(204, 52));
		assertEquals(BG, s.getPixel(194, 50));
		assertEquals(BG, s.getPixel(200, 46));
		assertEquals(BG, s.getPixel(205, 50));
		// BOTTOM|RIGHT at (300, 200): 290..299 x 194..199
		assertEquals(0xff0000ff, s.getPixel(290, 194));
		assertEquals(0xff0000ff, s.getPixel(299, 199));
		assertEquals(BG, s.getPixel(300, 199));
		assertEquals(BG, s.getPixel(299, 200));
		// text: TOP|LEFT hangs below and right of (60, 150); TOP|RIGHT ends left of x 60
		assertTrue(drawn(s, 60, 150, 100, 175));
		assertFalse(drawn(s, 40, 140, 60, 175));
		assertFalse(drawn(s, 40, 140, 100, 150));
		assertTrue(drawn(s, 20, 200, 60, 225));
		assertFalse(drawn(s, 60, 190, 100, 225));
		// filled circle and the outline of its upper half
		assertEquals(0xffffffff, s.getPixel(260, 110));
		// (260,140) is the top of the second circle, on the drawn upper half; its centre (260,150)
		// and bottom (260,159) stay background.
		assertEquals(0xffffffff, s.getPixel(260, 140));
		assertEquals(BG, s.getPixel(260, 150));
		assertEquals(BG, s.getPixel(260, 159));

		// repaint() from the game's thread repaints through the Display
		game.shade = 0x00ffff;
		// The repaint runs on a plain thread that is joined before the check, so serviceRepaints
		// must have finished painting by the time it returns.
		final Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				game.repaint();
				game.serviceRepaints();
			}
		});
		t.start();
		t.join();
		// 0xff000000 | 0x00ffff gives the new background 0xff00ffff at the corner.
		assertEquals(0xff00ffff, s.getPixel(0, 0));
	}
}

package unnamed;

import com.bluetooth.midp.display.Graphics;
import com.bluetooth.midp.display.Image;

/**
 * The screen that asks whether to play music, and the title menu's entry strip.
 */
final class SoundPrompt {
	/** Frames shown so far. It stops at 20 while the question waits for an answer. */
	static int frameCounter = 0;
	/** True while the question waits; the answer clears it. */
	static boolean promptShown = true;

	/**
	 * Draws the icon and, from frame 20 on, the question with its two soft-key answers. A new
	 * count (frame 0) asks again.
	 */
	static void drawSoundPrompt(final Graphics g, final Image icon, final int w, final int h) {
		if (frameCounter == 0) {
			promptShown = true;
		}
		g.setClip(0, 0, w, h);
		g.setColor(0);
		g.fillRect(0, 0, w, h);
		if (icon != null) {
			g.drawImage(icon, w / 2, h / 2 - 20, Graphics.HCENTER | Graphics.VCENTER);
		}
		if (frameCounter >= 20) {
			g.setColor(0xFFFFFF);
			g.drawString("\u662f\u5426\u5f00\u542f\u97f3\u4e50\uff1f", w / 2, h / 2 + 20, Graphics.HCENTER | Graphics.TOP);
			g.drawString("\u662f", 0, h, Graphics.LEFT | Graphics.BOTTOM);
			g.drawString("\u5426", w, h, Graphics.RIGHT | Graphics.BOTTOM);
		}
		if (frameCounter < 20 || !promptShown) {
			frameCounter++;
		}
	}

	/**
	 * Shows one 53x13 row of the menu strip at (x, y): the strip is drawn rowOffset px higher
	 * inside a clip of one row.
	 */
	static void drawMenuItem(final Graphics g, final Image menuImage, final int x, final int y,
			final int rowOffset) {
		g.setClip(x, y, 53, 13);
		g.drawImage(menuImage, x, y - rowOffset, 0);
	}
}

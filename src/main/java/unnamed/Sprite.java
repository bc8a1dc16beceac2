/*
 * Base game object whose x and y are kept at 100 times pixel scale. move adds the velocities. draw
 * divides by 100, clips to one width-by-height cell, and shifts the sheet left by width times
 * animFrame.
 */
package unnamed;

import com.bluetooth.midp.display.Graphics;
import com.bluetooth.midp.display.Image;

class Sprite {
	protected int x;
	protected int y;
	protected byte type;
	protected boolean visible;
	protected short width;
	protected short height;
	protected byte animFrame;
	protected short velocityX;
	protected short velocityY;
	protected int timer;
	protected short health;

	private Sprite() {
	}

	Sprite(DesertShootCanvas canvas) {
		this();
	}

	protected final void move() {
		this.x = this.x + this.velocityX;
		this.y = this.y + this.velocityY;
	}

	protected final void setup(int type, int x, int y, int width, int height,
			int timer) {
		this.visible = true;
		this.timer = timer;
		this.type = (byte) type;
		this.x = x;
		this.y = y;
		this.width = (short) width;
		this.height = (short) height;
		this.animFrame = 0;
		this.velocityX = 0;
		this.velocityY = 0;
	}

	/**
	 * With x at 1250, width 16 and animFrame 2, the clip starts at 12 and the image at 12 - 32 =
	 * -20, so the third 16-pixel frame shows.
	 */
	protected final void draw(Graphics g, Image image) {
		if (this.visible) {
			g.setClip(this.x / 100, this.y / 100, (int) this.width,
					(int) this.height);
			g
					.drawImage(image, this.x / 100
							- this.width * this.animFrame, this.y / 100, 0);
		}
	}
}

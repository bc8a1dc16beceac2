/*
 * Creates a DesertShootCanvas when constructed and shows it on each startApp. pauseApp calls the
 * canvas's onHide, and destroyApp ends the MIDlet.
 */
package unnamed;

import com.bluetooth.display.Display;

import javax.microedition.midlet.MIDlet;

public class MID extends MIDlet {
	private DesertShootCanvas engine;

	public MID() {
		Display.getDisplay(this);
		engine = new DesertShootCanvas(this);
	}

	protected final void pauseApp() {
		engine.onHide();
	}

	protected final void startApp() {
		Display display = Display.getDisplay(this);
		display.setCurrent(engine);
	}

	protected final void destroyApp() {
		notifyDestroyed();
	}
}

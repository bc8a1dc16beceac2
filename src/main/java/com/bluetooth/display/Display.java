/*
 * Keeps the single current displayable and routes events to it. Paint requests, screen switches,
 * commands and posted runnables arrive as dispatcher messages in handleMessage; pointer and key
 * callbacks are called directly. setCurrent shows alerts as timed dialogs. For a canvas-to-canvas
 * switch it swaps the view itself and then sends message 23041, so handleMessage marks the new
 * screen current and repaints it. Painting draws onto the device canvas and then flushes it,
 * guarded by the ready flag; repaints requested mid-paint are requeued as message 44287, with a
 * small retry limit. After a screen change, release, drag and repeat events are ignored until the
 * next press.
 */
package com.bluetooth.display;

import android.os.Message;
import android.util.Log;

import com.bluetooth.midp.game.GameCanvas;

import javax.microedition.midlet.MIDlet;

import org.briviro.core.DeviceManager;
import org.briviro.core.Lifecycle;
import org.briviro.core.MessageDispatcher;
import org.briviro.core.ViewManager;
import org.briviro.plugin.device.MIDPDevice;

/**
 * 一个单例对象，管理当前的Displayable，并向它分发绘制、命令和按键事件
 */
public final class Display implements MessageDispatcher.MessageListener {

	public static final String LOG_TAG = "Display";

	/**
	 * Counts repaint messages requeued while a paint was running. handleMessage lowers it for each
	 * such message that arrives while still busy, and a successful direct repaint resets it to 0.
	 */
	private static volatile int repaintRetries = 0;

	public static void yieldThread() {
		Thread.yield();
	}

	/**
	 * Set false for the duration of paintCanvas. It is volatile so that repaint calls from other
	 * threads see a paint in progress.
	 */
	private volatile boolean ready = true;
	/**
	 * Set when message 23041 installs a new current displayable; the next pointer or key press
	 * clears it.
	 */
	private boolean awaitingPress;

	private final void paintCanvas(final Canvas canvas) {
		// Clearing ready first makes concurrent repaint calls queue a retry instead of drawing
		// into the same canvas.
		ready = false;
		try {
			canvas.paint(((MIDPDevice) DeviceManager.device).getCanvas());
		}
		catch (final Exception e) {
			Log.w(Display.LOG_TAG, "Exception in paint!" + e);
			e.printStackTrace();
		}
		((MIDPDevice) DeviceManager.device).flushCanvas();
		// flushCanvas still runs when paint threw, so whatever was drawn reaches the screen before
		// ready is restored.
		ready = true;
	}

	private static Displayable current = null;

	public static Displayable getCurrent() {
		return Display.current;
	}

	/**
	 * A new launch starts with no current displayable.
	 */
	public static void reset() {
		current = null;
	}

	private Message repaintMessage = MessageDispatcher.obtain(44035, null, 0, -13295);

	private Display() {
		MessageDispatcher.register(this);
	}

	/**
	 * Plain and game canvases are treated the same for paint messages and repaint checks.
	 */
	private static boolean isCanvasCurrent() {
		return Display.current != null && (Display.current.getDisplayableType() == Displayable.CANVAS
				|| Display.current.getDisplayableType() == Displayable.GAMECANVAS);
	}

	private static MIDlet midlet;

	public static Display getDisplay(final MIDlet midlet) {
		// A null midlet keeps the one stored earlier; the same instance is returned either way.
		if (midlet != null) Display.midlet = midlet;
		return Display.instance;
	}

	@Override
	public final boolean handleMessage(final Message msg) {
		// Paint messages are acted on only while a canvas is current. If a paint is already
		// running, the message just lowers the retry count instead of painting again.
		if ((msg.what == 44287 || msg.what == 40965)
				&& Display.isCanvasCurrent()) {
			if (ready) paintCanvas((Canvas) current);
			else {
				if (repaintRetries > 0) repaintRetries--;
			}
		} else if (msg.what == 23041) {
			// Sets awaitingPress, which blocks pointer drag/release and key release/repeat until the
			// next press clears it.
			if (msg.obj != null && msg.obj instanceof Displayable) {
				// The displayable becomes current and is owned by this Display. Only a plain
				// CANVAS is repainted at once; a GAMECANVAS is not.
				current = (Displayable) msg.obj;
				current.owner = this;
				awaitingPress = true;
				if (current.getDisplayableType() == Displayable.CANVAS) repaint((Canvas) current);
			}
		} else if (msg.what == 44034) {
			handleCommand((Command) msg.obj);
		} else if (msg.what == 44035) {
			if (msg.obj != null) {
				((Runnable) msg.obj).run();
			}
			// Only runnable messages report themselves as handled; every other branch falls
			// through to false.
			return true;
		}
		return false;
	}

	public static void handleCommand(final Command command) {
		if (current != null) {
			// The command goes to the listener of whatever is current when the message is handled,
			// which may not be the displayable the command was added to.
			final CommandListener listener = current.getCommandListener();
			// Without a listener the command is ignored.
			if (listener != null) listener.onCommand(command);
		}
	}

	public static void onSizeChanged(final int w, final int h) {
		if (Display.current != null) {
			final Displayable displayable = Display.current;
		}
	}

	/**
	 * Repaints the {@code Canvas} immediately, or schedules a retry if painting is in progress.
	 */
	public final void repaint(final Canvas canvas) {
		// Requests for a canvas that is not current are dropped.
		if (Display.isCanvasCurrent() && canvas == current) {
			if (ready) {
				repaintRetries = 0;
				paintCanvas(canvas);
			} else if (repaintRetries <= 1) {
				MessageDispatcher.sendEmpty(44287);
				++repaintRetries;
			}
		}
	}

	public final void setCurrent(final Displayable d) {
		// Setting the displayable that is already current, or passing null, does nothing.
		if (d == current || d == null) return;
		if (d.getDisplayableType() == Displayable.ALERT) {

			final Alert alert = (Alert) d;
			final int timeout = alert.getTimeout();

			// An alert is shown as a dialog over the existing view and is not made current.
			ViewManager.showDialog(alert.getTitle(), null, alert.getView(), false, null);

			// A timeout of 0 or less uses 2000 ms.
			if (timeout != Alert.FOREVER)
				ViewManager.dismissDialogAfter(timeout <= 0 ? Alert.defaultTimeout() : timeout);

		} else {

			if (current != null
					&& current.getDisplayableType() == Displayable.ALERT) {
				ViewManager.dismissDialog();
			}
			if (current != null && current.isShown()) {
				current.owner = null;
			}

			// For a canvas replacing a canvas, the old one hides first, which unregisters its
			// commands, and then the view is switched. The new one becomes current and shows
			// before message 23041 triggers its repaint.
			if (current != null && (current.getDisplayableType() == Displayable.CANVAS || current.getDisplayableType() == Displayable.GAMECANVAS) &&
					(d.getDisplayableType() == Displayable.CANVAS || d.getDisplayableType() == Displayable.GAMECANVAS)) {
				current.hideNotify();
				current.owner = instance;
				ViewManager.switchView(d);
				current = d;
				current.showNotify();
				MessageDispatcher.send(23041, d);
			} else {
				// All other switches are handed to ViewManager; current is not updated on this
				// path.
				ViewManager.showView(d);
			}
		}
	}

	/**
	 * A press clears awaitingPress, which re-enables drag, release and key release handling.
	 */
	public final synchronized void onPointerPressed(final int x, final int y) {
		if (awaitingPress) {
			awaitingPress = false;
		}
		if (current != null && Lifecycle.isActive()) {
			try {
				final Displayable displayable = current;
			} catch (final Exception e) {
			}
		}
	}

	public final synchronized void onPointerDragged(final int x, final int y) {
		if (!awaitingPress && current != null && Lifecycle.isActive()) {
			try {
				final Displayable displayable = current;
			} catch (final Exception e) {
			}
		}
	}

	public final synchronized void onPointerReleased(final int x, final int y) {
		if (!awaitingPress && current != null && Lifecycle.isActive()) {
			try {
				final Displayable displayable = current;
			} catch (final Exception e) {
			}
		}
	}

	public final void onKeyPressed(final int keyCode) {
		if (awaitingPress) {
			awaitingPress = false;
		}
		if (current != null && Lifecycle.isActive()) {
			// the two soft keys trigger the first and second command
			if (!current.getCommands().isEmpty()) {
				// Commands are kept sorted by priority, so soft key 1 fires the lowest-priority
				// value, and soft key 2 fires the next one if it exists. The key is still passed
				// on to onKeyPressed afterwards.
				if (keyCode == MIDPDevice.getSoftKeyCode(1)) {
					handleCommand(current.getCommands().get(0));
				} else if (current.getCommands().size() > 1 && keyCode == MIDPDevice.getSoftKeyCode(2)) {
					handleCommand(current.getCommands().get(1));
				}
			}
			// A game canvas records key state 0 on press, and 1 on release, before the
			// displayable's own handler runs.
			if (current.getDisplayableType() == Displayable.GAMECANVAS) {
				((GameCanvas) current).setKeyState(0, keyCode);
			}
			current.onKeyPressed(keyCode);
		}
	}

	public final void onKeyReleased(final int keyCode) {
		// Releases are dropped while awaitingPress is set, so a key held during a screen change
		// does not deliver its release to the new screen.
		if (!awaitingPress && current != null && Lifecycle.isActive()) {
			if (current.getDisplayableType() == Displayable.GAMECANVAS) {
				((GameCanvas) current).setKeyState(1, keyCode);
			}
			current.onKeyReleased(keyCode);
		}
	}

	public final void onKeyRepeated(final int keyCode) {
		if (!awaitingPress && current != null && Lifecycle.isActive()) {
			final Displayable displayable = current;
		}
	}

	public static final int COLOR_BACKGROUND = 0;
	public static final int COLOR_FOREGROUND = 1;
	public static final int COLOR_HIGHLIGHTED_BACKGROUND = 2;
	public static final int COLOR_HIGHLIGHTED_FOREGROUND = 3;
	public static final int COLOR_BORDER = 4;
	public static final int COLOR_HIGHLIGHTED_BORDER = 5;

	public static final int LIST_ELEMENT = 1;
	public static final int CHOICE_GROUP_ELEMENT = 2;
	public static final int ALERT = 3;

	/**
	 * Declared after the other static fields, so they are already set when the constructor
	 * registers this instance with the dispatcher.
	 */
	public static final Display instance = new Display();

}

package com.bluetooth.display;

import android.util.Log;

import com.bluetooth.midp.device.Device;

import java.util.ArrayList;

import org.briviro.core.CommandManager;
import org.briviro.core.DeviceManager;
import org.briviro.core.Platform;
import org.briviro.core.ViewManager;

/**
 * <code>Displayable</code> is the base class for all objects that can be put on
 * {@link Display} and seen on the screen of the device. Each
 * Displayable can contain {@link Command}'s; a Command is delivered to
 * the {@link CommandListener} of the current Displayable.
 */
public abstract class Displayable implements ViewManager.ManagedView {
	
	/**
	 * Canvas type.
	 */
	public static final int CANVAS = 0;
	
	/**
	 * Game Canvas type.
	 */
	public static final int GAMECANVAS = 1;
	
	/**
	 * Form type.
	 */
	public static final int FORM = 2;
	
	/**
	 * List type.
	 */
	public static final int LIST = 3;
	
	/**
	 * Text Box type.
	 */
	public static final int TEXTBOX = 4;
	
	/**
	 * Alert type.
	 */
	public static final int ALERT = 5;

	/**
	 * Get the type of MIDP Displayable.
	 * 
	 * @return the type of the displayable.
	 */
	public abstract int getDisplayableType();

	/**
	 * Title of this Displayable.
	 */
	private String title;

	/**
	 * Owner of this displayable.
	 */
	protected Display owner = null;

	/**
	 * A <code>CommandListener</code> object to receive call backs when a
	 * Command is activated.
	 */
	private CommandListener commandListener = null;

	/**
	 * Current width of the Displayable.
	 */
	private int width = -1;

	/**
	 * Current height of the Displayable.
	 */
	private int height = -1;

	/**
	 * -1 marks size not yet read; after the first read the values stay cached, and nothing in this
	 * class sets them back to -1.
	 */
	private void updateSize() {
		final Device device = DeviceManager.device;
		width = device.getWidth();
		height = device.getHeight();
	}

	/**
	 * {@code true} if this displayable is shown by device.
	 */
	private boolean shown;

	public boolean interactive = false;
	
	Displayable() {
	}

	/**
	 * Get the width of the screen or space available to application on the
	 * device.
	 * 
	 * @return the current width of the screen
	 */
	public final int getWidth() {
		if (width == -1) {
			updateSize();
		}
		return width;
	}

	/**
	 * Get the height of the screen or space available to application on the
	 * device.
	 * 
	 * @return the current height of the screen
	 */
	public final int getHeight() {
		if (height == -1) {
			updateSize();
		}
		return height;
	}

	/**
	 * @return always false
	 */
	@Override
	public boolean isTransparent() {
		return false;
	}

	/**
	 * Get the title of this Displayable.
	 * 
	 * @return title of this Displayable
	 */
	public final String getTitle() {
		return title;
	}

	/**
	 * Check if this Displayable is shown currently.
	 * 
	 * @return whether this Displayable is shown now
	 */
	public final boolean isShown() {
		return shown;
	}

	protected void onShow() {
	}

	public final void setCommandListener(final CommandListener l) {
		commandListener = l;
	}

	/**
	 * Registers the commands and calls {@link #onShow()} if not shown yet.
	 */
	@Override
	public void showNotify() {
		// Commands are registered on every call, while onShow runs only on the change from hidden
		// to shown.
		for (final Command command : commands) {
			CommandManager.register(command);
		}
		if (!shown) {
			try {
				// An exception from onShow is logged and shown is still set to true.
				onShow();
			} catch (final Exception e) {
				Log.w("Displayable", e);
			}
			shown = true;
		}
	}

	/**
	 * Set a title to this Displayable.
	 * 
	 * @param s
	 *            Title of the Displayable
	 */
	public final void setTitle(final String s) {
		title = s;
	}

	/**
	 * Adds a command, keeping the commands sorted by priority.
	 * 
	 * @param cmd
	 *          Command to be notified when activated
	 */
	public final void addCommand(final Command cmd) {
		final int pri = cmd.getPriority();
		boolean commandAdded = false;
		// The new command goes before the first one with equal or greater priority: [1,3] plus 3
		// gives [1,3new,3]; plus 5 it is appended.
		for (int i = 0; i < commands.size(); i++) {
			if (pri <= commands.get(i).getPriority()) {
				commands.add(i, cmd);
				commandAdded = true;
				break;
			}
		}
		if (!commandAdded) // no command priority less than it
		{
			commands.add(cmd);
		}
		// If shown, re-registers the commands so the new list takes effect.
		postShowNotification();
	}

	private ArrayList<Command> commands = new ArrayList<Command>();

	public final ArrayList<Command> getCommands() {
		// This is the live list; changing it directly skips both sorting and re-registration.
		return commands;
	}

	public final CommandListener getCommandListener() {
		return commandListener;
	}

	// re-registers the commands on the UI thread when shown
	private void postShowNotification() {
		// When not shown, nothing is posted; the next showNotify registers the current list.
		if (shown) {
			final Runnable callback = new Runnable() {
				@Override
				public void run() {
					// Hide first so every command is unregistered, then show to register the
					// current list; both run on the UI handler.
					hideNotify();
					showNotify();
				}
			};
			Platform.getHandler().post(callback);
		}
	}

	protected void onKeyPressed(final int key) {
	}

	protected void onKeyReleased(final int key) {
	}

	protected void onHide() {
	}

	@Override
	public void hideNotify() {
		// Unregistration runs even when not shown; onHide runs only on the change from shown to
		// hidden.
		for (final Command command : commands) {
			CommandManager.unregister(command);
		}
		if (shown) {
			try {
				onHide();
			} catch (final Exception e) {
				Log.w("Displayable", e);
			}
			shown = false;
		}
	}

	/**
	 * Removes a Command object from the Displayable.
	 * 
	 * @param cmd   the command to be removed
	 */
	public final void removeCommand(final Command cmd) {
		// Removes the first matching entry; a command added twice stays once.
		commands.remove(cmd);
		CommandManager.unregister(cmd);
		postShowNotification();
	}
}

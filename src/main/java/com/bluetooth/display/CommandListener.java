package com.bluetooth.display;

/**
 * An application needs to implement a {@code CommandListener} to
 * be notified of command events in a {@code Displayable} that
 * has had it set.
 */
public interface CommandListener {

	/**
	 * Notification of a command event.
	 * 
	 * @param command   the {@code Command} object representing
	 * the user interface action requested by the user
	 */
	void onCommand(Command command);
}

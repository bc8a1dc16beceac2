package com.bluetooth.display;

import android.view.View;
import android.widget.Button;

import org.briviro.core.CommandManager;
import org.briviro.core.MessageDispatcher;
import org.briviro.core.Platform;

/**
 * The {@code Command} class is a command to be used with {@link Displayable} instances.
 *<br><br>
 *
 * <p>
 * • Clicking its button posts the command to the message dispatcher.
 * </p>
 */
public final class Command implements CommandManager.CommandEntry, View.OnClickListener {

	/**
	 * Basic or screen command.
	 */
	public static final int SCREEN = 0x1;

	/**
	 * Back.
	 */
	public static final int BACK = 0x2;

	/**
	 * Cancel.
	 */
	public static final int CANCEL = 0x3;

	/**
	 * OK.
	 */
	public static final int OK = 0x4;

	/**
	 * Help.
	 */
	public static final int HELP = 0x5;

	/**
	 * <code>STOP</code> command type.
	 */
	public static final int STOP = 0x6;

	/**
	 * Exit.
	 */
	public static final int EXIT = 0x7;

	/**
	 * An item-specific command.
	 */
	public static final int ITEM = 0x8;

	private String label;
	private int commandType;
	private int priority;

	private Button button;

	/**
	 * Each command owns a Button built from its label, so it must be created while
	 * Platform.getActivity() is available.
	 */
	public Command(final String label, final int commandType, final int priority) {
		this.label = label;
		this.commandType = commandType;
		this.priority = priority;
		button = new Button(Platform.getActivity());
		button.setText(label);
		button.setOnClickListener(this);
	}

	public final int getCommandType() {
		return commandType;
	}

	@Override
	public final String getLabel() {
		return label;
	}

	public final Button getButton() {
		return button;
	}

	@Override
	public final void notifyListener() {
		// Sends message 44034 carrying this command, the same message a button click sends, so
		// both paths are handled alike.
		MessageDispatcher.send(MessageDispatcher.obtain(44034, this));
	}
	@Override
	public final int getId(){
		// The ID is the priority, so commands with equal priority share an ID.
		return priority;
	}
	public final int getPriority() { return priority;}

	@Override
	public final void onClick(final View sender) {
		MessageDispatcher.send(MessageDispatcher.obtain(44034, this));
	}

}

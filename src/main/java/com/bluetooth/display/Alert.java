package com.bluetooth.display;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * An alert is a screen that {@link Display#setCurrent} shows as a dialog.
 * Unless its timeout is {@link #FOREVER}, the dialog is dismissed after the
 * timeout, or after {@link #defaultTimeout()} if the timeout is not positive.
 */
public final class Alert extends Screen {

	/**
	 * Special timeout constant indicating that the Alert is
	 * not dismissed automatically.
	 */
	public static final int FOREVER = -2;

	/**
	 * The default timeout.
	 * 
	 * @return 2000, milliseconds
	 */
	public static int defaultTimeout() {
		// Display.setCurrent uses this value when the timeout is zero or negative but not FOREVER.
		return 2000;
	}

	/**
	 * Private and never assigned in this class, so it stays 0 and Display.setCurrent dismisses the
	 * dialog after the 2000 ms default.
	 */
	private int timeout;

	private LinearLayout view;

	protected static Context context = null;

	/**
	 * The Command constructor builds a Button on Platform.getActivity(), so this static field
	 * needs the activity to exist when Alert is first loaded.
	 */
	public static final Command defaultCommand = new Command(
			"",
			Command.OK,
			0);

	/**
	 * Gets the timeout value of the {@code Alert}.
	 *
	 * @return the timeout value of the Alert, in milliseconds, or FOREVER for a modal Alert
	 */
	public final int getTimeout() {
		return timeout;
	}

	/**
	 * Gets the {@code View} that displays the content of the {@code Alert}.
	 *
	 * @return {@code View} which is used as the view by this Alert
	 */
	@Override
	public final View getView() {
		return view;
	}

	/**
	 * The title passed up is null.
	 */
	protected Alert() {
		super(null);
	}

	@Override
	public final int getDisplayableType() {
		return ALERT;
	}

}

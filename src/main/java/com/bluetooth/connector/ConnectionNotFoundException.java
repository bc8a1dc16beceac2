package com.bluetooth.connector;

/**
 * The exception a MIDlet's platform request throws when it cannot be carried out.
 */
public class ConnectionNotFoundException extends Exception {

	private static final long serialVersionUID = 1L;

	public ConnectionNotFoundException(final String message) {
		super(message);
	}
}

package com.a.a.b;

/**
 * The exception a MIDlet's platform request throws when it cannot be carried out.
 */
public class b extends Exception {

	private static final long serialVersionUID = 1L;

	public b(final String message) {
		super(message);
	}
}

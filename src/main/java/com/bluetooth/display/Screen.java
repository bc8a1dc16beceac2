package com.bluetooth.display;

/**
 * A {@code Screen} is a titled {@link Displayable} made of android views, such as a {@link Form}.
 */
public abstract class Screen extends Displayable {

	public Screen(final String title) {
		setTitle(title);
	}
}

package com.bluetooth.midp.util;

import java.io.IOException;
import java.io.StringReader;
import java.util.Properties;

/**
 * Properties read from text: one {@code key=value} a line, {@code #} starts a comment.
 */
public final class PropertyFile {

	private final Properties properties = new Properties();

	public PropertyFile(final String text) {
		try {
			properties.load(new StringReader(text));
		} catch (final IOException e) {
			// a StringReader does not fail
			throw new IllegalStateException(e);
		}
	}

	/**
	 * @return the value, or null if the text does not name the key
	 */
	public String getProperty(final String key) {
		return properties.getProperty(key);
	}
}

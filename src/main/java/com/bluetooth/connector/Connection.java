package com.bluetooth.connector;

import java.io.IOException;

/**
 * A connection that {@link Connector} opens.
 */
public interface Connection {
	/**
	 * Closes the connection.
	 */
	void close() throws IOException;
}

package com.bluetooth.connector;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An OutputConnection is a connection to which the application can send data.
 * 
 * @see Connector
 */
public interface OutputConnection extends Connection {
	/**
	 * Returns a data output stream to connection
	 */
	DataOutputStream openDataOutputStream() throws IOException;

	/**
	 * Returns an output stream to connection
	 */
	OutputStream openOutputStream() throws IOException;
}

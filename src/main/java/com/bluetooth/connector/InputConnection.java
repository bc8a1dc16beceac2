package com.bluetooth.connector;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * An InputConnection is a connection from which the application can receive data.
 * 
 * @see Connector
 */
public interface InputConnection extends Connection {
	/**
	 * Returns a data input stream to connection
	 */
	DataInputStream openDataInputStream() throws IOException;

	/**
	 * Returns an input stream to connection
	 */
	InputStream openInputStream() throws IOException;

}

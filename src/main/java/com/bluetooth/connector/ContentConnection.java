package com.bluetooth.connector;

/**
 * A ContentConnection provides type and length information about the
 * content of a connection.
 * 
 * @see Connector
 */
public interface ContentConnection extends StreamConnection {
	public String getType();

	public long getLength();
}

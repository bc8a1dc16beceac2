package com.bluetooth.connector;

import java.io.IOException;

import org.briviro.core.DeviceManager;
import org.briviro.plugin.device.MIDPDevice;

/**
 * <code>Connector</code> class can be used to open a <code>Connection</code> with given
 * URL string.<br>
 * The connection is always opened in <code>READ_WRITE</code> mode.
 *
 * @see Connection
 * @see InputConnection
 * @see OutputConnection
 */
public final class Connector {
	public static final int READ = 1;
	public static final int WRITE = 2;
	/**
	 * READ_WRITE is READ | WRITE: 1 | 2 = 3.
	 */
	public static final int READ_WRITE = 3;

	/**
	 * Always opens in READ_WRITE mode; DeviceManager.device must be a MIDPDevice, or the cast
	 * throws ClassCastException.
	 */
	public static Connection open(final String URL) throws IOException {
		return ((MIDPDevice) DeviceManager.device).openConnection(URL,
				Connector.READ_WRITE, true);
	}
}

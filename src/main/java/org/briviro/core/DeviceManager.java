package org.briviro.core;

import com.bluetooth.midp.device.Device;

/**
 * Holds the device the runtime draws on; set by the {@link Launcher}.
 */
public final class DeviceManager {

	public static Device device;

	private DeviceManager() {
	}
}

/*
 * Holds the BluetoothClass reported for one remote device found during discovery.
 */
package com.bluetooth.discovery;

import android.bluetooth.BluetoothClass;

/**
 * 封装一个远程设备的 {@link BluetoothClass}。
 */
public final class DeviceClass {
	BluetoothClass deviceClass;
	protected DeviceClass(BluetoothClass mClass){
		this.deviceClass = mClass;
	
	}

}

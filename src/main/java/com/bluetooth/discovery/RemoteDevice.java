package com.bluetooth.discovery;

import android.bluetooth.BluetoothDevice;

/**
 * 表示一个远程蓝牙设备，封装原生的 {@link BluetoothDevice}。
 */
public final class RemoteDevice {
    BluetoothDevice device;

    /**
     * The device is stored as given.
     */
    public RemoteDevice(BluetoothDevice device) {
        this.device = device;
    }
}

/*
 * Pairs a native Bluetooth device with the connection string for one of its services. It also
 * holds an attribute table keyed by integer ID, which starts empty.
 */
package com.bluetooth.discovery;

import android.bluetooth.BluetoothDevice;

import java.util.Hashtable;

import javax.bluetooth.DataElement;

/**
 * 表示一个蓝牙服务的类
 * <p>
 * 这个类包含一个原生蓝牙设备(android.bluetooth.BluetoothDevice)和一个服务字符串
 *
 */
public final class RemoteService {
    BluetoothDevice device;
    String connectionUrl;
    Hashtable<Integer, DataElement> attributes = new Hashtable<Integer, DataElement>();
    public int serviceId = 0;

    public RemoteService(BluetoothDevice remoteDevice, String connectionUrl) {
        this.device = remoteDevice;
        this.connectionUrl = connectionUrl;
    }

}

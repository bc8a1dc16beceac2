package com.bluetooth.discovery;

import com.bluetooth.connector.StreamConnection;

/**
 * 蓝牙连接：一个有输入流和输出流的连接，见 {@link SocketConnection}。
 */
public interface BluetoothConnection extends StreamConnection {
}

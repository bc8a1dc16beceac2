package com.bluetooth.discovery;

import java.util.UUID;

/**
 * 蓝牙服务的标识。
 */
public final class BluetoothService {
    /**
     * The service's UUID: the serial port profile, the RFCOMM service the sockets connect to.
     */
    public static final UUID uuid = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private BluetoothService() {
    }
}

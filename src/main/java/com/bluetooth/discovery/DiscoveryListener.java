package com.bluetooth.discovery;

/**
 * 接收蓝牙设备搜索结果的监听器，由 {@link DeviceDiscovery} 持有。
 */
public interface DiscoveryListener {
}

/*
 * Collects remote devices reported during a Bluetooth scan and keeps only smartphones. For each of
 * them it prepares a service entry. foundReceiver handles each found broadcast: it adds a matching
 * device to foundBluetoothDevices and wraps it, with a running sequence number, in
 * discoveredDevices. finishedReceiver unregisters both receivers when the scan ends. serverThread
 * walks discoveredDevices in order and builds a RemoteService for each device, using the service
 * UUID. The receivers and the thread all read and write the same index counter and device lists.
 */
package com.bluetooth.discovery;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.UUID;
import java.util.Vector;

import org.briviro.core.Platform;

/**
 * DeviceDiscovery 在蓝牙服务的客户机端使用。它记录搜索到的智能手机类蓝牙设备，
 * 并为已发现的设备建立服务记录。
 */
public final class DeviceDiscovery {
    // 静态
    public static final DeviceDiscovery instance = new DeviceDiscovery();
    // 查询方式
    public static final int NOT_DISCOVERABLE = 0;
    public static final int GIAC = 10390323;
    public static final int LIAC = 10390272;
    // 查询类型
    public static final int CACHED = NOT_DISCOVERABLE;
    public static final int PREKNOWN = 1;
    protected static DiscoveryListener currentListener;
    public UUID serviceUuid;
    DiscoveryListener listener;
    // 标志在进行一个查询服务
    boolean discovering = false;
    int index = 0;
    /**
     * Entries are appended in discovery order, so each entry's index equals its position while
     * foundReceiver is the only code that adds to this list.
     */
    ArrayList<DiscoveredDevice> discoveredDevices = new ArrayList<DeviceDiscovery.DiscoveredDevice>();

    //为每个已发现的设备建立服务记录的线程
    public Thread serverThread = new Thread() {
		@Override
		public void run() {
			// The size is read again on every pass, so devices appended while the thread runs are
			// still visited.
			for (int i = 0; i < discoveredDevices.size(); i++) {
				try {
					BluetoothDevice server = discoveredDevices.get(i).device.device;
					RemoteService services[] = new RemoteService[1];
					// Every device gets the same connection string: the string form of
					// BluetoothService's UUID.
					services[0] = new RemoteService(server,
							BluetoothService.uuid.toString());
					DiscoveryListener serviceListener = currentListener;
					int serviceIndex = discoveredDevices.get(i).index;
					}  catch (Exception e) {
				}
				DiscoveryListener completedListener = currentListener;
				int completedIndex = discoveredDevices.get(i).index;

			}
		}
	};
	public Vector<BluetoothDevice> foundBluetoothDevices = new Vector<BluetoothDevice>();
	
	/**
	 * 收到发现设备的广播时，记录其中的智能手机类设备
	 */
	protected final BroadcastReceiver foundReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (BluetoothDevice.ACTION_FOUND.equals(intent.getAction())) {
				BluetoothDevice bdDevice = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				final RemoteDevice mDevice = new RemoteDevice(bdDevice);
				final DeviceClass mDeviceClass = new DeviceClass(
						bdDevice.getBluetoothClass());
				// 只记录智能手机
				if (bdDevice.getBluetoothClass().getMajorDeviceClass() == BluetoothClass.Device.Major.PHONE
						&& bdDevice.getBluetoothClass().getDeviceClass() == BluetoothClass.Device.PHONE_SMART) {
					// Reached only when the major class is PHONE and the full class is
					// PHONE_SMART; other phones and other device types are not recorded in either
					// list.
					foundBluetoothDevices.add(bdDevice);
					final DiscoveredDevice discovered = new DiscoveredDevice();
					discovered.device = mDevice;
					// Post-increment numbers the first kept device 0, the next 1, and so on;
					// devices rejected by the filter do not use up a number.
					discovered.index = index++;
					discoveredDevices.add(discovered);

				}
				final DiscoveryListener discoveryListener = listener;
			}

		}

	};
	/**
	 * 搜索结束时注销两个广播接收器
	 */
	protected final BroadcastReceiver finishedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(intent.getAction())) {
				final DiscoveryListener discoveryListener = listener;
				// After this, neither receiver gets broadcasts until it is registered again.
				Platform.getActivity().unregisterReceiver(foundReceiver);
				Platform.getActivity().unregisterReceiver(finishedReceiver);
			}
		}
	};
	/**
	 * 已发现的设备及其序号
	 *
	 */
	protected final class DiscoveredDevice {
		RemoteDevice device;
		/**
		 * Sequence number assigned in foundReceiver, which counts only the devices that passed the
		 * smartphone filter.
		 */
		int index;
	}

}

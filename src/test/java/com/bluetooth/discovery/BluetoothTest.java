/*
 * Checks two parts of the Bluetooth layer under Robolectric. The first test feeds ACTION_FOUND
 * broadcasts for devices of different classes into DeviceDiscovery's receivers. It checks that
 * only the smartphone is kept, in both the found list and the list the service thread reads, and
 * that the finished broadcast unregisters both receivers. The second test wraps a connected shadow
 * socket in SocketConnection. It checks that each open call returns the same stream, that closing
 * streams and the connection leaves the socket usable, and which bytes pass each way.
 */
package com.bluetooth.discovery;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.briviro.core.Launcher;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class BluetoothTest {

	/**
	 * BluetoothClass has no public constructor, so it is built by reflection from the raw class
	 * int.
	 */
	private static BluetoothDevice device(final String address, final int deviceClass) {
		final BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
		shadowOf(device).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class,
				ClassParameter.from(int.class, deviceClass)));
		return device;
	}

	private static void found(final Activity activity, final BluetoothDevice device) {
		activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
		// Idling runs the receiver, which is queued on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void discoveryKeepsSmartphonesUntilFinished() {
		final Activity activity = Robolectric.buildActivity(Launcher.class).setup().get();
		final DeviceDiscovery discovery = DeviceDiscovery.instance;
		// Both receivers are registered by hand, so the test drives them with its own broadcasts
		// and no real scan.
		activity.registerReceiver(discovery.foundReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
		activity.registerReceiver(discovery.finishedReceiver, new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));

		final BluetoothDevice smart = device("00:11:22:33:44:01", BluetoothClass.Device.PHONE_SMART);
		found(activity, smart);
		found(activity, device("00:11:22:33:44:02", BluetoothClass.Device.PHONE_CELLULAR));
		found(activity, device("00:11:22:33:44:03", BluetoothClass.Device.COMPUTER_LAPTOP));
		// Of the three devices only the PHONE_SMART one is listed; the cellular phone and the
		// laptop are dropped.
		assertEquals(Arrays.asList(smart), discovery.foundBluetoothDevices);
		assertEquals(1, discovery.discoveredDevices.size()); // what the service thread goes through
		assertSame(smart, discovery.discoveredDevices.get(0).device.device);

		activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
		shadowOf(Looper.getMainLooper()).idle();
		final org.robolectric.shadows.ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
		// Once discovery has finished, no receiver is left for either action.
		assertFalse(app.hasReceiverForIntent(new Intent(BluetoothDevice.ACTION_FOUND)));
		assertFalse(app.hasReceiverForIntent(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)));
		// The same device found again after the finish reaches no receiver, so the count stays at
		// 1.
		found(activity, smart);
		assertEquals(1, discovery.foundBluetoothDevices.size());
	}

	@Test
	public void socketStreamsOutliveClose() throws Exception {
		final BluetoothSocket socket = ShadowBluetoothDevice.newInstance("00:11:22:33:44:05")
				.createRfcommSocketToServiceRecord(BluetoothService.uuid);
		socket.connect();
		final SocketConnection connection = new SocketConnection(socket, false);
		// Six bytes are queued: the first four form the int 0x102 (258), then 7 and 8 are left for
		// single reads.
		shadowOf(socket).getInputStreamFeeder().write(new byte[] { 0, 0, 1, 2, 7, 8 });

		final DataInputStream dataIn = connection.openDataInputStream();
		assertSame(dataIn, connection.openDataInputStream());
		assertEquals(0x102, dataIn.readInt());
		final InputStream in = connection.openInputStream();
		assertSame(in, connection.openInputStream());
		assertEquals(7, in.read());
		// writeShort(0x304) sends bytes 3 and 4 ahead of 5 and 6, the order checked in the sink at
		// the end.
		connection.openDataOutputStream().writeShort(0x304);
		connection.openOutputStream().write(new byte[] { 5, 6 });

		dataIn.close();
		in.close();
		connection.openDataOutputStream().close();
		connection.openOutputStream().close();
		// Closing every stream and the connection still leaves the socket connected and the input
		// stream readable, as the next asserts show.
		connection.close();
		assertTrue(socket.isConnected());
		assertEquals(8, in.read());
		// a bulk read hands on what has come, without waiting for a full buffer
		shadowOf(socket).getInputStreamFeeder().write(10);
		// The read runs on its own thread with a 5 s limit, so a read that waited to fill all 4
		// bytes fails the test instead of hanging it.
		final FutureTask<Integer> bulk = new FutureTask<Integer>(() -> in.read(new byte[4]));
		new Thread(bulk).start();
		assertEquals(1, (int) bulk.get(5, TimeUnit.SECONDS));
		connection.openOutputStream().write(9);
		final byte[] sent = new byte[5];
		// The sink holds what both output streams wrote, in call order: 3, 4, 5, 6, then 9.
		new DataInputStream(shadowOf(socket).getOutputStreamSink()).readFully(sent);
		assertArrayEquals(new byte[] { 3, 4, 5, 6, 9 }, sent);
	}
}

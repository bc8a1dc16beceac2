package unnamed;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;

import org.briviro.core.Platform;

/**
 * Sends one text message at a time through the device and waits for the carrier's answer. This is
 * where a payment is decided: only the carrier's OK for the message just sent makes it paid.
 */
public final class SmsSender {
	private static final String ACTION_SENT = "unnamed.SmsSender.SENT";
	/** Longest wait for the carrier's answer, in milliseconds. */
	private static final long TIMEOUT = 30000L;
	/** True once the carrier reported the last message sent; reset() clears it. */
	public static volatile boolean sent = false;
	private static SmsSender instance;
	private static int serial = 0;

	private String address;
	private String text;

	public static synchronized SmsSender getInstance() {
		if (instance == null) {
			instance = new SmsSender();
		}
		return instance;
	}

	/**
	 * Sets the message that doSend sends.
	 */
	public void send(final String address, final String text) {
		this.address = address;
		this.text = text;
	}

	/**
	 * Sends the message and blocks the calling thread until the carrier's answer for this message
	 * arrives or the time-out passes. The answer is delivered on the main thread, so this must not
	 * be called there.
	 */
	public void doSend() {
		final Context context = Platform.getActivity();
		final int id;
		synchronized (SmsSender.class) {
			id = ++serial;
		}
		final int[] result = { Integer.MIN_VALUE };
		final BroadcastReceiver receiver = new BroadcastReceiver() {
			public void onReceive(final Context ctx, final Intent intent) {
				if (intent.getIntExtra("id", 0) == id) {
					synchronized (result) {
						result[0] = getResultCode();
						result.notifyAll();
					}
				}
			}
		};
		context.registerReceiver(receiver, new IntentFilter(ACTION_SENT));
		try {
			final Intent intent = new Intent(ACTION_SENT).setPackage(context.getPackageName())
					.putExtra("id", id);
			SmsManager.getDefault().sendTextMessage(address, null, text,
					PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_ONE_SHOT), null);
			final long end = System.currentTimeMillis() + TIMEOUT;
			synchronized (result) {
				long left;
				while (result[0] == Integer.MIN_VALUE
						&& (left = end - System.currentTimeMillis()) > 0) {
					result.wait(left);
				}
			}
		} catch (final InterruptedException e) {
			Thread.currentThread().interrupt();
		} catch (final RuntimeException e) {
			e.printStackTrace();
		} finally {
			context.unregisterReceiver(receiver);
		}
		sent = result[0] == Activity.RESULT_OK;
	}

	/**
	 * Forgets the message and the last answer.
	 */
	public void reset() {
		sent = false;
		address = null;
		text = null;
	}
}

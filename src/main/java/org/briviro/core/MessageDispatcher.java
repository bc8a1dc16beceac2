package org.briviro.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands the runtime's messages to its listeners on the main thread, in the order they registered,
 * until one of them returns {@code true}.
 * <p>
 * Codes: 23041 show (obj: the Displayable that becomes current), 40960 pause, 40961 resume,
 * 40965 repaint (screen view laid out), 40968 destroy, 44034 command (obj: Command), 44035 run
 * (obj: Runnable), 44287 repaint retry, 47872 launch, 47887 report (obj: String[]).
 */
public final class MessageDispatcher {

	public interface MessageListener {
		/**
		 * @return {@code true} if the message is consumed and later listeners do not get it
		 */
		boolean handleMessage(Message msg);
	}

	private static final CopyOnWriteArrayList<MessageListener> listeners = new CopyOnWriteArrayList<MessageListener>();

	private static Handler handler;

	private MessageDispatcher() {
	}

	/**
	 * Drops the listeners and pending messages of an earlier launch; a new handler delivers the
	 * messages sent from now on.
	 */
	static void reset() {
		if (handler != null) handler.removeCallbacksAndMessages(null);
		listeners.clear();
		handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
			@Override
			public boolean handleMessage(final Message msg) {
				dispatch(msg);
				return true;
			}
		});
	}

	/**
	 * Adds a listener after the ones registered before; a listener registers once.
	 */
	public static void register(final MessageListener listener) {
		listeners.addIfAbsent(listener);
	}

	/**
	 * Delivers the message now, on the calling thread.
	 * 
	 * @return {@code true} if a listener consumed it
	 */
	static boolean dispatch(final Message msg) {
		for (final MessageListener listener : listeners) {
			if (listener.handleMessage(msg)) return true;
		}
		return false;
	}

	public static Message obtain(final int what, final Object obj) {
		final Message msg = Message.obtain();
		msg.what = what;
		msg.obj = obj;
		return msg;
	}

	public static Message obtain(final int what, final Object obj, final int arg1, final int arg2) {
		final Message msg = obtain(what, obj);
		msg.arg1 = arg1;
		msg.arg2 = arg2;
		return msg;
	}

	/**
	 * Queues the message for delivery on the main thread, after the ones sent before it.
	 */
	public static void send(final Message msg) {
		handler.sendMessage(msg);
	}

	public static void send(final int what, final Object obj) {
		send(obtain(what, obj));
	}

	public static void sendEmpty(final int what) {
		send(obtain(what, null));
	}
}

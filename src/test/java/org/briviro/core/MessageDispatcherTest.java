/*
 * Checks that a message sent from a background thread waits until the main looper runs. It is then
 * delivered on the main thread, to listeners in the order they were registered, and delivery stops
 * at the first listener that returns true.
 */
package org.briviro.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.briviro.test.MidpTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(MidpTestRunner.class)
public class MessageDispatcherTest {

	/**
	 * The listener ignores any message other than 12345 and logs its name with the thread it ran
	 * on. It returns consume, so a true value ends the chain at this listener.
	 */
	private static MessageDispatcher.MessageListener listener(final String name, final boolean consume,
			final List<String> log) {
		return msg -> {
			if (msg.what != 12345) return false;
			log.add(name + (Looper.myLooper() == Looper.getMainLooper() ? "@main" : "@other"));
			return consume;
		};
	}

	@Test
	public void deliversOnTheMainThreadInRegistrationOrderUntilConsumed() throws Exception {
		Robolectric.buildActivity(Launcher.class).setup();
		final List<String> log = new ArrayList<String>();
		MessageDispatcher.register(listener("a", false, log));
		MessageDispatcher.register(listener("b", true, log));
		MessageDispatcher.register(listener("c", false, log));

		final Thread sender = new Thread(() -> MessageDispatcher.send(12345, null));
		sender.start();
		sender.join();
		// The sender thread has already finished here, so an empty log shows that send only queues
		// the message for the main looper.
		assertTrue(log.isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		// c is never logged because b, registered before it, returned true.
		assertEquals(Arrays.asList("a@main", "b@main"), log);
	}
}

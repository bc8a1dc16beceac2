/*
 * Drives a payment MIDlet end to end under Robolectric. setUp launches the activity, clears the
 * shadow SMS record and installs a fresh SmsConfig. It then starts a local update server fed with
 * the bundled asset, points the HTTP proxy at it, starts TestMidlet and keeps its first form. The
 * helpers wait on conditions while pumping the main looper and choose screen commands by label.
 * pay walks the confirm chain, checks the outgoing SMS and replays the carrier's result through
 * that message's sent intent.
 */
package test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.widget.ListView;
import android.widget.TextView;

import com.bluetooth.display.Command;
import com.bluetooth.display.Display;
import com.bluetooth.display.Displayable;
import com.bluetooth.display.Form;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.briviro.core.Launcher;
import org.briviro.test.MidpTestRunner;
import org.briviro.test.TestHelpers;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestRule;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowSmsManager;

import server.UpdateServer;
import unnamed.SmsConfigTest;

@RunWith(MidpTestRunner.class)
public class PaymentTest {

	/**
	 * setUp overwrites process-wide proxy properties, so this rule restores them after each test
	 * for the tests that run later.
	 */
	@Rule
	public final TestRule proxy = TestHelpers.savedProperties("http.proxyHost", "http.proxyPort");

	private HttpServer server;

	private Activity activity;

	private Form form;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Launcher.class).setup().get();
		// The shadow keeps the last sent message across tests; clearing it means pay's wait can
		// only be ended by this test's own send.
		shadowOf(SmsManager.getDefault()).clearLastSentTextMessageParams();
		// A config built on this test's store, as the app builds it.
		SmsConfigTest.fresh();
		// The verify step's update reaches the stand-in, which serves the bundled config.
		server = UpdateServer.start(0, new File("src/main/assets/test.txt"));
		// The proxy port is whatever port the server reports it bound, so the app's HTTP requests
		// reach this server.
		SmsConfigTest.proxyTo(server.getAddress().getPort());
		Launcher.startMIDlet(TestMidlet.class.getName());
		idle();
		form = (Form) Display.getCurrent();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void waitFor(final BooleanSupplier condition) throws InterruptedException {
		// Polls every 20 ms for up to 60 s. It idles the main looper after each sleep so posted
		// work can run, and the assertion fails the test once the deadline has passed.
		final long end = System.currentTimeMillis() + 60000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			idle();
		}
	}

	private static Command command(final String label) {
		final Displayable current = Display.getCurrent();
		if (current != null) {
			// A copy of the command list is searched, so changes made to the screen's commands
			// during the search cannot break the loop.
			for (final Command c : new ArrayList<Command>(current.getCommands())) {
				if (c.getLabel().equals(label)) {
					return c;
				}
			}
		}
		return null;
	}

	/** Waits until the current screen offers the command, then chooses it. */
	private static void press(final String label) throws InterruptedException {
		waitFor(() -> command(label) != null);
		// The command is looked up again because the wait only showed that one existed, not which
		// object is current now.
		Display.handleCommand(command(label));
		idle();
	}

	private boolean formShows(final String text) {
		for (final TextView view : TestHelpers.views(form.getView(), TextView.class)) {
			if (view.getText().toString().equals(text)) {
				return true;
			}
		}
		return false;
	}

	/** Pays the form's amount (1: one message) and answers the message with the carrier's result. */
	private void pay(final int carrierResult) throws InterruptedException {
		assertTrue(formShows("通道：全国通道"));
		press("支付");
		press("确认");
		press("是");
		final ShadowSmsManager sms = shadowOf(SmsManager.getDefault());
		waitFor(() -> sms.getLastSentTextMessageParams() != null);
		assertEquals("10669188", sms.getLastSentTextMessageParams().getDestinationAddress());
		assertEquals("PAY8001", sms.getLastSentTextMessageParams().getText());
		try {
			// Firing the sent intent with a result code plays the carrier's report:
			// Activity.RESULT_OK as a confirmed send, a failure code as an unconfirmed one.
			sms.getLastSentTextMessageParams().getSentIntent().send(activity, carrierResult, null);
		} catch (final Exception e) {
			throw new AssertionError(e);
		}
		idle();
		press("确定");
		// The payment dialogs must all have closed before the menu check, or their commands would
		// be counted.
		waitFor(() -> Display.getCurrent() == form);
		// the menu lists only the form's commands
		final RoboMenu menu = new RoboMenu(activity);
		activity.onPrepareOptionsMenu(menu);
		assertEquals(form.getCommands().size(), menu.size());
	}

	@Test
	public void unconfirmedSmsLeavesThePaymentUnpaid() throws Exception {
		// With a generic failure the form must show the failure text and never the success text.
		pay(SmsManager.RESULT_ERROR_GENERIC_FAILURE);
		waitFor(() -> formShows("支付失败"));
		assertFalse(formShows("支付成功"));
	}

	@Test
	public void carrierConfirmedSmsPays() throws Exception {
		pay(Activity.RESULT_OK);
		waitFor(() -> formShows("支付成功"));
	}

	@Test
	public void choosingAProductOpensItsUrlAndEndsTheApp() throws Exception {
		press("退出");
		// The first ListView found depth first under the exit screen is taken as the product list.
		final ListView list = TestHelpers.views(Display.getCurrent().getView(), ListView.class).get(0);
		assertEquals(2, list.getCount());
		// every product shows
		assertEquals(1, list.getLastVisiblePosition());
		assertEquals("空战英雄", list.getItemAtPosition(1));
		// Row 1 is the second product; its URL matches the channel id that SmsConfigTest reads for
		// product 1 of the bundled config.
		list.setItemChecked(1, true);
		press("确定");
		final Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("http://wap.example.com/game/3", opened.getDataString());
		// Idling runs the posted work that finishes the activity before isFinishing is checked.
		idle();
		assertTrue(activity.isFinishing());
	}
}

/*
 * Checks Launcher as the host of a MIDlet under MidpTestRunner. The tests cover the alert shown
 * when the signature check fails, lifecycle events that reach both the MIDlet and
 * MessageDispatcher listeners, the options menu built from a Form's commands, and the mapping of
 * Android keys to MIDP codes seen by a Canvas. Recorder and KeyCanvas only record what they
 * receive. Each test builds its own activity and idles the main looper so queued work runs before
 * the asserts.
 */
package org.briviro.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

import com.bluetooth.display.Canvas;
import com.bluetooth.display.Command;
import com.bluetooth.display.Display;
import com.bluetooth.display.Form;
import com.bluetooth.midp.display.Graphics;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.midlet.MIDlet;

import org.briviro.plugin.feature.SignatureCheckTest;
import org.briviro.test.MidpTestRunner;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(MidpTestRunner.class)
public class LauncherTest {

	/** Records its lifecycle calls. */
	public static class Recorder extends MIDlet {
		/**
		 * The list is static and outlives each instance, so the lifecycle test clears it before
		 * starting its MIDlet.
		 */
		static final List<String> calls = new ArrayList<String>();

		@Override
		protected void startApp() {
			calls.add("start");
		}

		@Override
		protected void pauseApp() {
			calls.add("pause");
		}

		@Override
		protected void destroyApp() {
			// The lifecycle test checks that k never appears, so neither notifyDestroyed nor the
			// activity's destroy reaches destroyApp there.
			calls.add("k");
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void unsignedBuildReportsShowsTheAlertAndStartsNoMidlet() throws Exception {
		// sign() returns the hash that the Launcher log must report together with
		// SignatureCheckError.
		final String hash = SignatureCheckTest.sign();
		final Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		idle();
		boolean reported = false;
		for (final ShadowLog.LogItem item : ShadowLog.getLogsForTag("Launcher")) {
			reported |= item.msg.contains("SignatureCheckError") && item.msg.contains(hash);
		}
		// Any log line under the Launcher tag that holds both the error name and the hash counts.
		assertTrue("47887 reports the hash", reported);
		final AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(alert.isShowing());
		assertEquals("警告", shadowOf(alert).getTitle().toString());
		// The alert cannot be cancelled and its negative button is gone, so the positive button is
		// the only way out.
		assertFalse(shadowOf(alert).isCancelable());
		assertEquals("退出", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals(View.GONE, alert.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		// No MIDlet is started while the check fails.
		assertNull(Launcher.midlet);
		assertFalse(launcher.isFinishing());

		// Clicking the one button finishes the activity.
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(launcher.isFinishing());
	}

	@Test
	public void lifecycleReachesTheMidletAndTheListeners() {
		final ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class).setup();
		Recorder.calls.clear();
		final MIDlet midlet = Launcher.startMIDlet(Recorder.class.getName());
		final List<Integer> seen = new ArrayList<Integer>();
		// The handler returns false; seen collects every message code in the order it arrives.
		MessageDispatcher.register(msg -> {
			seen.add(msg.what);
			return false;
		});

		controller.pause();
		idle();
		assertFalse(Lifecycle.isActive());
		controller.resume();
		idle();
		assertTrue(Lifecycle.isActive());
		// The listener sees 40960 then 40961 across the pause and the resume, while the MIDlet
		// gets pause and a second start.
		assertEquals(Arrays.asList(40960, 40961), seen);
		assertEquals(Arrays.asList("start", "pause", "start"), Recorder.calls);

		// After notifyDestroyed the activity finishes; the later pause, stop and destroy add 40960
		// and 40968 to the listener's list but nothing to Recorder.
		midlet.notifyDestroyed();
		idle();
		assertTrue(controller.get().isFinishing());
		controller.pause().stop().destroy();
		idle();
		assertEquals(Arrays.asList(40960, 40961, 40960, 40968), seen);
		// the ended MIDlet gets no more lifecycle calls
		assertEquals(Arrays.asList("start", "pause", "start"), Recorder.calls);
	}

	@Test
	public void menuTellsSameIdCommandsApartByPosition() {
		final Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		final Form form = new Form("menu");
		// Both commands have priority 1, so the menu must tell them apart by position, not by id.
		final Command pay = new Command("支付", Command.OK, 1);
		final Command back = new Command("退出", Command.CANCEL, 1);
		form.addCommand(pay);
		form.addCommand(back);
		final List<Command> chosen = new ArrayList<Command>();
		form.setCommandListener(chosen::add);
		Display.instance.setCurrent(form);
		idle();

		final Menu menu = new RoboMenu(launcher);
		assertTrue(launcher.onPrepareOptionsMenu(menu));
		assertEquals(2, menu.size());
		// The item order is not assumed: payAt finds the pay item, and the other index must hold
		// back.
		final int payAt = "支付".equals(menu.getItem(0).getTitle().toString()) ? 0 : 1;
		assertEquals("退出", menu.getItem(1 - payAt).getTitle().toString());
		launcher.onOptionsItemSelected(menu.getItem(1 - payAt));
		// Choosing back first and pay second shows that each item maps to its own command: chosen
		// is [back, pay].
		launcher.onOptionsItemSelected(menu.getItem(payAt));
		idle();
		assertEquals(Arrays.asList(back, pay), chosen);
	}

	/** Records the keys the Display hands it. */
	static class KeyCanvas extends Canvas {
		final List<Integer> keys = new ArrayList<Integer>();

		@Override
		public void paint(final Graphics g) {
		}

		@Override
		protected void onKeyPressed(final int key) {
			keys.add(key);
		}

		@Override
		protected void onKeyReleased(final int key) {
			// Releases are stored as -1000 + key, so releasing MIDP -2 gives -1002.
			keys.add(-1000 + key);
		}
	}

	@Test
	public void androidKeysReachTheDisplayAsMidpCodes() {
		final Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		final KeyCanvas canvas = new KeyCanvas();
		Display.instance.setCurrent(canvas);
		idle();
		assertSame(canvas, Display.getCurrent());

		final int[] androidKeys = { KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_RIGHT,
				KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_SOFT_LEFT, KeyEvent.KEYCODE_SOFT_RIGHT,
				KeyEvent.KEYCODE_5, KeyEvent.KEYCODE_STAR, KeyEvent.KEYCODE_POUND, KeyEvent.KEYCODE_A };
		for (final int key : androidKeys) {
			launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
		}
		launcher.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_DOWN));
		// Nine presses give eight codes: up -1, right -4, centre -5, the soft keys -6 and -7, then
		// the characters '5', '*' and '#' as 53, 42 and 35; KEYCODE_A adds none. The DPAD_DOWN
		// release gives -1000 + -2 = -1002.
		assertEquals(Arrays.asList(-1, -4, -5, -6, -7, 53, 42, 35, -1002), canvas.keys);
	}
}

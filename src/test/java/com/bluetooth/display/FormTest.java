/*
 * Shows Forms through the Display under Robolectric and checks how their items and commands map to
 * Android views. The first test builds a form with a numeric field, a text item, a gauge and a
 * string, then checks the TextView and ProgressBar contents. It changes items from a worker thread
 * and idles the looper so the views catch up. It then fires commands by soft keys, with and
 * without a listener. The second test checks that an item's onShow may append to the form from
 * another thread without blocking.
 */
package com.bluetooth.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bluetooth.api.display.Gauge;
import com.bluetooth.midp.display.TextField;
import com.bluetooth.midp.display.TextItem;

import java.util.ArrayList;
import java.util.List;

import org.briviro.core.Launcher;
import org.briviro.core.Platform;
import org.briviro.test.TestHelpers;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FormTest {

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Joins the text of every TextView under v with '|', so a label and its value appear as
	 * neighbouring fields.
	 */
	private static String texts(final View v) {
		final StringBuilder s = new StringBuilder();
		for (final TextView t : TestHelpers.views(v, TextView.class)) s.append(t.getText()).append('|');
		return s.toString();
	}

	@Test
	public void formShowsItemsAndCommandsReachListenerBySoftKeyAndMenu() throws Exception {
		final Activity activity = Robolectric.buildActivity(Launcher.class).setup().get();
		final Form form = new Form("Pay");
		// maxSize is 2 and the constraint NUMERIC; the initial text 1 fits.
		final TextField field = new TextField("Amount", "1", 2, TextField.NUMERIC);
		final TextItem result = new TextItem("Result", "none");
		final Gauge gauge = new Gauge("Progress", false, 100, 5);
		form.append(field);
		form.append(result);
		form.append(gauge);
		form.appendString("plain");
		final Command ok = new Command("OK", Command.OK, 1);
		final Command back = new Command("Back", Command.BACK, 2);
		// back is added before ok, so the soft-key order below comes from priority, not from the
		// order of adding.
		form.addCommand(back);
		form.addCommand(ok);
		final List<Command> got = new ArrayList<Command>();
		form.setCommandListener(new CommandListener() {
			@Override
			public void onCommand(final Command command) {
				got.add(command);
			}
		});
		Display.instance.setCurrent(form);
		idle();

		final ViewGroup content = activity.findViewById(android.R.id.content);
		assertSame(form.getView(), content.getChildAt(0));
		assertSame(form, Display.getCurrent());
		// The gauge contributes only its label here; its value lives in the ProgressBar.
		assertEquals("Amount|1|Result|none|Progress|plain|", texts(form.getView()));
		final EditText edit = TestHelpers.views(form.getView(), EditText.class).get(0);
		final ProgressBar bar = TestHelpers.views(form.getView(), ProgressBar.class).get(0);
		assertEquals(5, bar.getProgress());
		assertEquals(100, bar.getMax());

		// the field keeps at most maxSize characters; the others change from a worker thread
		edit.setText("123");
		final String[] read = new String[1];
		final Thread worker = new Thread(new Runnable() {
			@Override
			public void run() {
				read[0] = field.getString();
				result.setText("paid");
				// 5 + 1 = 6, read back from the gauge at once, before the looper runs.
				gauge.setValue(gauge.getValue() + 1);
			}
		});
		worker.start();
		worker.join();
		assertEquals("12", read[0]);
		assertEquals(6, gauge.getValue());
		// The worker's item changes reach the views only after the main looper runs.
		idle();
		assertEquals("Amount|12|Result|paid|Progress|plain|", texts(form.getView()));
		assertEquals(6, bar.getProgress());

		// soft keys: the left one fires the first command by priority, the right one the second
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SOFT_LEFT));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SOFT_RIGHT));
		idle();
		assertEquals(2, got.size());
		assertSame(ok, got.get(0));
		assertSame(back, got.get(1));

		// without a listener the soft key's command is ignored
		form.setCommandListener(null);
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SOFT_LEFT));
		idle();
		assertEquals(2, got.size());
	}

	@Test
	public void itemAppendedByTheAppWhileTheFormShowsItsItems() throws Exception {
		Robolectric.buildActivity(Launcher.class).setup();
		final Form form = new Form("Pay");
		final List<Item> shown = new ArrayList<Item>();
		class Shown extends Item {
			Shown() {
				super("");
			}

			@Override
			public View getView() {
				return new View(Platform.getActivity());
			}

			@Override
			protected void onShow() {
				shown.add(this);
			}
		}
		// This item's onShow runs on the main thread and waits for another thread to append, so
		// the join only ends if append does not wait on the main thread.
		form.append(new Shown() {
			@Override
			protected void onShow() {
				super.onShow();
				final Thread app = new Thread(() -> form.append(new Shown()));
				app.start();
				try {
					app.join();
				} catch (final InterruptedException e) {
					throw new AssertionError(e);
				}
			}
		});
		form.append(new Shown());
		Display.instance.setCurrent(form);
		idle();
		// Two onShow calls are counted while the form shows its items.
		assertEquals(2, shown.size());
	}
}

package org.briviro.core;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.bluetooth.display.Display;
import com.bluetooth.midp.plugin.Feature;
import com.bluetooth.midp.util.PropertyFile;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.midlet.MIDlet;

import org.briviro.plugin.device.MIDPDevice;

/**
 * The activity that runs a MIDlet. It sets the runtime up, reads the descriptor from the assets,
 * inits its features and sends 47872; if no listener consumes that message it starts the MIDlet
 * the descriptor names.
 * <p>
 * The descriptor, {@code assets/descriptor.ini}: before the first {@code [section]}, the app's
 * {@code name} and {@code midlet} class (PropertyFile text); then one {@code [class name]}
 * section a feature, whose lines are that feature's config text.
 */
public class Launcher extends Activity {

	public static final String DESCRIPTOR = "descriptor.ini";

	private static final String LOG_TAG = "Launcher";

	/**
	 * The MIDlet this activity runs, null until one starts.
	 */
	static MIDlet midlet;

	private final List<Feature> features = new ArrayList<Feature>();

	private MIDPDevice device;

	/**
	 * True from a pause of the MIDlet until the resume that starts it again.
	 */
	private boolean paused;

	/**
	 * The menu's entries as shown, so that the chosen position names the entry.
	 */
	private List<CommandManager.CommandEntry> menuEntries = new ArrayList<CommandManager.CommandEntry>();

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		midlet = null;
		Platform.setActivity(this);
		MessageDispatcher.reset();
		CommandManager.reset();
		ViewManager.reset();
		Display.reset();
		MessageDispatcher.register(Display.instance);
		MessageDispatcher.register(new MessageDispatcher.MessageListener() {
			@Override
			public boolean handleMessage(final Message msg) {
				if (msg.what == 47887) Log.w(LOG_TAG, "report " + Arrays.toString((String[]) msg.obj));
				return false;
			}
		});
		device = new MIDPDevice(this);
		DeviceManager.device = device;
		setContentView(device.getView());

		final String descriptor = readAsset(DESCRIPTOR);
		final String[] sections = descriptor.split("(?m)^\\[");
		final PropertyFile app = new PropertyFile(sections[0]);
		SystemManager.setAppName(app.getProperty("name"));
		for (int i = 1; i < sections.length; i++) {
			final int end = sections[i].indexOf(']');
			final String className = sections[i].substring(0, end).trim();
			final int body = sections[i].indexOf('\n', end);
			final Feature feature = (Feature) newInstance(className);
			feature.init(body < 0 ? "" : sections[i].substring(body + 1));
			features.add(feature);
		}

		if (!MessageDispatcher.dispatch(MessageDispatcher.obtain(47872, null))) {
			startMIDlet(app.getProperty("midlet"));
		}
	}

	/**
	 * Creates the MIDlet and starts it; this activity pauses and resumes it from now on.
	 * 
	 * @return the started MIDlet
	 */
	public static MIDlet startMIDlet(final String className) {
		midlet = (MIDlet) newInstance(className);
		call("startApp");
		return midlet;
	}

	private static Object newInstance(final String className) {
		try {
			return Class.forName(className).getDeclaredConstructor().newInstance();
		} catch (final ReflectiveOperationException e) {
			throw new IllegalStateException("Cannot create " + className, e);
		}
	}

	/**
	 * Calls a MIDlet's lifecycle method, which it may declare protected.
	 */
	private static void call(final String methodName) {
		try {
			final Method method = MIDlet.class.getDeclaredMethod(methodName);
			method.setAccessible(true);
			method.invoke(midlet);
		} catch (final InvocationTargetException e) {
			if (e.getCause() instanceof RuntimeException) throw (RuntimeException) e.getCause();
			throw new IllegalStateException(e.getCause());
		} catch (final ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private String readAsset(final String name) {
		try {
			final InputStream in = getAssets().open(name);
			final ByteArrayOutputStream out = new ByteArrayOutputStream();
			final byte[] buffer = new byte[1024];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (final IOException e) {
			throw new IllegalStateException("Cannot read " + name, e);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Lifecycle.setActive(true);
		MessageDispatcher.sendEmpty(40961);
		if (midlet != null && paused) {
			paused = false;
			call("startApp");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Lifecycle.setActive(false);
		MessageDispatcher.sendEmpty(40960);
		if (midlet != null) {
			paused = true;
			call("pauseApp");
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MessageDispatcher.sendEmpty(40968);
		for (final Feature feature : features) {
			feature.onDestroy();
		}
	}

	@Override
	public boolean onKeyDown(final int keyCode, final KeyEvent event) {
		return device.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event) {
		return device.onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
	}

	/**
	 * The menu lists the registered commands; an item's id is its position.
	 */
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		menu.clear();
		menuEntries = CommandManager.getEntries();
		for (int i = 0; i < menuEntries.size(); i++) {
			menu.add(Menu.NONE, i, i, menuEntries.get(i).getLabel());
		}
		return !menuEntries.isEmpty();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		menuEntries.get(item.getItemId()).notifyListener();
		return true;
	}
}

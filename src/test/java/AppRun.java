/*
 * Drives the whole app in a Robolectric run and prints what it shows. It builds the Launcher
 * activity and reports dialogs and the current Displayable. It then starts the MIDlet named by a
 * system property or by the asset descriptor and lets the looper and app threads run. It replays
 * MIDP key codes through the Display, reports again and saves the device screen as a PNG. The idle
 * helper is what moves time forward between steps; show only reads state and prints it.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bluetooth.display.Display;
import com.bluetooth.display.Displayable;
import com.bluetooth.display.Form;
import com.bluetooth.midp.util.PropertyFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.time.Duration;
import java.util.Scanner;

import org.briviro.core.DeviceManager;
import org.briviro.core.Launcher;
import org.briviro.plugin.device.MIDPDevice;
import org.briviro.test.MidpTestRunner;
import org.briviro.test.TestHelpers;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The start command (not a test: surefire's patterns leave it out):
 * <pre>
 * mvn test -Dtest=AppRun -Dsurefire.failIfNoSpecifiedTests=false [-Dmidlet=test.TestMidlet] [-Dms=3000] [-Dkeys=-6,-5,-2] [-Dgap=500]
 * </pre>
 * Launches the app, prints what shows, then starts the MIDlet behind the signature check, runs it
 * for ms milliseconds, presses the MIDP keys (gap ms apart), prints what shows and writes the
 * device screen to target/screen.png.
 */
@RunWith(MidpTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

	@Test
	public void run() throws Exception {
		// The host's part: the media player gets the length of every sound it is handed.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// setup() takes the activity through create, start and resume, so the first show sees
		// whatever the launch put up.
		final Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
		System.out.println("== launched");
		show(launcher);

		final InputStream in = launcher.getAssets().open(Launcher.DESCRIPTOR);
		// The \A delimiter makes next() return the whole stream as one token, so the descriptor
		// text is read in one piece.
		final String descriptor = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		// A -Dmidlet value wins; otherwise the descriptor's midlet property names the class.
		final String midlet = System.getProperty("midlet", new PropertyFile(descriptor).getProperty("midlet"));
		System.out.println("== starting " + midlet + " behind the check");
		Launcher.startMIDlet(midlet);
		// Without this wait the MIDlet's own threads would not have run before the keys arrive.
		idle(Long.getLong("ms", 3000));

		final long gap = Long.getLong("gap", 500);
		// An empty keys property splits into one empty string, which the blank check skips, so no
		// key is sent.
		for (final String key : System.getProperty("keys", "").split(",")) {
			if (key.trim().isEmpty()) continue;
			final int code = Integer.parseInt(key.trim());
			System.out.println("== key " + code);
			// Each key is a MIDP code sent straight to the Display, held for 100 ms, released,
			// then followed by gap ms.
			Display.instance.onKeyPressed(code);
			idle(100);
			Display.instance.onKeyReleased(code);
			idle(gap);
		}
		System.out.println("== after " + System.getProperty("keys", "no keys"));
		show(launcher);

		// The device view is an ImageView whose drawable holds the screen bitmap, the same bitmap
		// the canvas tests read pixels from.
		final Bitmap screen = ((BitmapDrawable) ((ImageView) ((MIDPDevice) DeviceManager.device).getView())
				.getDrawable()).getBitmap();
		final File file = new File("target/screen.png");
		// mkdirs creates target when it is missing so the output stream can open.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			screen.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== screen written to " + file.getAbsolutePath());
	}

	/** Runs the main looper and the app's threads for ms milliseconds. */
	private static void idle(final long ms) throws InterruptedException {
		// Steps of 20 ms move both the looper's clock and the wall clock, so main-thread tasks and
		// real threads progress together; 3000 ms makes 150 steps, and a value that is not a
		// multiple of 20 rounds up to the next one.
		for (long t = 0; t < ms; t += 20) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	private static void show(final Launcher launcher) {
		if (launcher.isFinishing()) System.out.println("app ended");
		for (final Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (!dialog.isShowing()) continue;
			System.out.println("dialog: " + shadowOf(dialog).getTitle());
			if (dialog instanceof AlertDialog) {
				final AlertDialog alert = (AlertDialog) dialog;
				System.out.println("  message: " + shadowOf(alert).getMessage());
				// which runs -1, -2, -3, the values of BUTTON_POSITIVE, BUTTON_NEGATIVE and
				// BUTTON_NEUTRAL; absent or hidden buttons are skipped.
				for (int which = -1; which >= -3; which--) {
					if (alert.getButton(which) != null && alert.getButton(which).getVisibility() == View.VISIBLE) {
						System.out.println("  button: " + alert.getButton(which).getText());
					}
				}
			}
		}
		final Displayable current = Display.getCurrent();
		System.out.println("current: " + (current == null ? "none" : current.getClass().getName())
				+ (current == null || current.getTitle() == null ? "" : " \"" + current.getTitle() + "\""));
		// Only a Form gets its TextViews listed; any other Displayable stops after its class and
		// title.
		if (!(current instanceof Form)) return;
		for (final TextView text : TestHelpers.views(current.getView(), TextView.class)) {
			System.out.println("  text: " + text.getText());
		}
	}
}

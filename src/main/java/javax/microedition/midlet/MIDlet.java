package javax.microedition.midlet;

import com.a.a.b.b;

import java.util.function.Predicate;

/**
 * A MIDP application. The launcher creates it and calls {@link #startApp()}; it calls
 * {@link #pauseApp()} when the activity pauses and {@link #startApp()} again when it resumes.
 */
public abstract class MIDlet {

	/**
	 * Ends the app; set by the launcher.
	 */
	private static Runnable exit;

	/**
	 * Opens a URL in a viewer activity, false if no activity can; set by the launcher.
	 */
	private static Predicate<String> viewer;

	/**
	 * Hands the MIDlets the launcher's side. They are JDK types because a test host (Robolectric)
	 * loads the javax packages apart from the app's classes: a static of the runtime read from
	 * here would be another, empty copy.
	 */
	public static void setRuntime(final Runnable exit, final Predicate<String> viewer) {
		MIDlet.exit = exit;
		MIDlet.viewer = viewer;
	}

	protected abstract void startApp();

	protected abstract void pauseApp();

	/**
	 * Destroys the application.
	 */
	protected abstract void k();

	/**
	 * Ends the app: the activity finishes. {@link #k()} is not called back.
	 */
	public final void notifyDestroyed() {
		exit.run();
	}

	/**
	 * Opens the URL in a viewer activity while the app goes on.
	 * 
	 * @return false: the MIDlet need not exit for the request to be handled
	 * @throws b if no activity can view the URL
	 */
	public final boolean platformRequest(final String url) throws b {
		if (!viewer.test(url)) throw new b("No viewer for " + url);
		return false;
	}
}

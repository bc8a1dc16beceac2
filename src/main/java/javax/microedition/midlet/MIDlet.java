package javax.microedition.midlet;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.bluetooth.connector.ConnectionNotFoundException;

import org.briviro.core.Platform;
import org.briviro.core.SystemManager;

/**
 * A MIDP application. The launcher creates it and calls {@link #startApp()}; it calls
 * {@link #pauseApp()} when the activity pauses and {@link #startApp()} again when it resumes.
 */
public abstract class MIDlet {

	protected abstract void startApp();

	protected abstract void pauseApp();

	/**
	 * Destroys the application.
	 */
	protected abstract void destroyApp();

	/**
	 * Ends the app: the activity finishes. {@link #destroyApp()} is not called back.
	 */
	public final void notifyDestroyed() {
		SystemManager.exit();
	}

	/**
	 * Opens the URL in a viewer activity while the app goes on.
	 * 
	 * @return false: the MIDlet need not exit for the request to be handled
	 * @throws ConnectionNotFoundException if no activity can view the URL
	 */
	public final boolean platformRequest(final String url) throws ConnectionNotFoundException {
		try {
			Platform.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		} catch (final ActivityNotFoundException e) {
			throw new ConnectionNotFoundException(e.getMessage());
		}
		return false;
	}
}

package javax.microedition.enhance;

import java.io.IOException;
import java.io.InputStream;

import org.briviro.core.Platform;

/**
 * Reaches the resources packaged with the MIDlet, which are the app's assets.
 */
public final class MIDPHelper {

	/**
	 * Opens a packaged resource.
	 *
	 * @param name the resource's path, with or without a leading '/'
	 * @return the resource's stream, or null if there is none of that name
	 */
	public static InputStream getResourceAsStream(final String name) {
		try {
			return Platform.getActivity().getAssets().open(name.startsWith("/") ? name.substring(1) : name);
		} catch (final IOException e) {
			return null;
		}
	}
}

package javax.microedition.media;

import android.media.MediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.briviro.core.Platform;

/**
 * Makes {@link Player}s. A MediaPlayer needs a source it can open, so the sound is copied to a
 * file in the app's cache, which goes once the player has it open.
 */
public final class Manager {

	/**
	 * Makes a player for a sound.
	 *
	 * @param stream the sound's data, read to its end and closed
	 * @param type   its MIME type, such as "audio/midi"
	 * @return a player ready to start
	 * @throws IOException if the sound cannot be read or prepared
	 */
	public static Player createPlayer(final InputStream stream, final String type) throws IOException {
		final File file = File.createTempFile("sound", "." + type.substring(type.indexOf('/') + 1),
				Platform.getActivity().getCacheDir());
		final OutputStream out = new FileOutputStream(file);
		try {
			final byte[] buffer = new byte[4096];
			for (int n; (n = stream.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
		} finally {
			out.close();
			stream.close();
		}
		final MediaPlayer mediaPlayer = new MediaPlayer();
		try {
			mediaPlayer.setDataSource(file.getPath());
			mediaPlayer.prepare();
		} finally {
			// the player keeps the file open
			file.delete();
		}
		return new Player(mediaPlayer);
	}
}

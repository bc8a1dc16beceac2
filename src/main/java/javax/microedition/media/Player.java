package javax.microedition.media;

import android.media.MediaPlayer;

/**
 * Plays one sound, made by {@link Manager#createPlayer}, on an android {@link MediaPlayer}.
 */
public final class Player {

	private final MediaPlayer mediaPlayer;

	Player(final MediaPlayer mediaPlayer) {
		this.mediaPlayer = mediaPlayer;
	}

	/**
	 * Sets whether the sound plays for ever.
	 *
	 * @param loops -1 to play for ever; any other count plays it once
	 */
	public void setLoopCount(final int loops) {
		mediaPlayer.setLooping(loops == -1);
	}

	/**
	 * Starts, or goes on from where {@link #stop()} left off.
	 */
	public void start() {
		mediaPlayer.start();
	}

	/**
	 * Stops playing, keeping the position.
	 */
	public void stop() {
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}
}

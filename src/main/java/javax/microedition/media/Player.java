package javax.microedition.media;

import android.media.MediaPlayer;

/**
 * Plays one sound, made by {@link Manager#a}, on an android {@link MediaPlayer}.
 */
public final class Player {

	private final MediaPlayer mediaPlayer;

	private int loopsLeft = 1;

	Player(final MediaPlayer mediaPlayer) {
		this.mediaPlayer = mediaPlayer;
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(final MediaPlayer mp) {
				if (--loopsLeft > 0) {
					mp.start();
				}
			}
		});
	}

	/**
	 * Sets how many times the sound plays.
	 *
	 * @param loops the count, or -1 to play for ever
	 */
	public void h(final int loops) {
		mediaPlayer.setLooping(loops == -1);
		loopsLeft = loops;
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

package com.bluetooth.api.display;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import com.bluetooth.display.Item;

import org.briviro.core.Platform;

/**
 * A labelled bar showing a value from 0 to its maximum; an interactive one can be dragged.
 */
public class Gauge extends Item {

	private final boolean interactive;

	private final int max;

	private volatile int value;

	private volatile ProgressBar bar;

	private View view;

	public Gauge(final String label, final boolean interactive, final int max, final int value) {
		super(label);
		this.interactive = interactive;
		this.max = max;
		this.value = value;
	}

	/**
	 * @return the value; may be called from any thread
	 */
	public int getValue() {
		final ProgressBar b = bar;
		return interactive && b != null ? b.getProgress() : value;
	}

	/**
	 * Sets the value; may be called from any thread, the bar follows on the UI thread.
	 */
	public void setValue(final int value) {
		this.value = value;
		Platform.getHandler().post(new Runnable() {
			@Override
			public void run() {
				final ProgressBar b = bar;
				if (b != null) {
					b.setProgress(Gauge.this.value);
				}
			}
		});
	}

	@Override
	public View getView() {
		if (view == null) {
			final ProgressBar b = interactive ? new SeekBar(Platform.getActivity())
					: new ProgressBar(Platform.getActivity(), null, android.R.attr.progressBarStyleHorizontal);
			b.setMax(max);
			b.setProgress(value);
			bar = b;
			view = withLabel(b);
		}
		return view;
	}
}

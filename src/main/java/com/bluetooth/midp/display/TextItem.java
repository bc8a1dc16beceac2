package com.bluetooth.midp.display;

import android.view.View;
import android.widget.TextView;

import com.bluetooth.display.Item;

import org.briviro.core.Platform;

/**
 * A labelled line of text of a Form.
 */
public class TextItem extends Item {

	private volatile String text;

	private TextView textView;

	private View view;

	public TextItem(final String label, final String text) {
		super(label);
		this.text = text;
	}

	/**
	 * Changes the text; may be called from any thread, the view follows on the UI thread.
	 */
	public void setText(final String text) {
		this.text = text;
		Platform.getHandler().post(new Runnable() {
			@Override
			public void run() {
				if (textView != null) {
					textView.setText(TextItem.this.text);
				}
			}
		});
	}

	@Override
	public View getView() {
		if (view == null) {
			textView = new TextView(Platform.getActivity());
			textView.setText(text);
			view = withLabel(textView);
		}
		return view;
	}
}

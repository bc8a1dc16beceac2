package com.bluetooth.display;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.briviro.core.Platform;

/**
 * An {@code Item} is one labelled part of a {@link Form}. The form asks for its view on the UI
 * thread, and tells it when the form is shown or hidden.
 */
public abstract class Item {

	private final String label;

	public Item(final String label) {
		this.label = label;
	}

	/**
	 * @return the view the form shows for this item
	 */
	public abstract View getView();

	/**
	 * Called on the UI thread when the form holding this item is shown.
	 */
	protected void onShow() {
	}

	/**
	 * Called on the UI thread when the form holding this item is hidden.
	 */
	protected void onHide() {
	}

	/**
	 * Puts the label, unless it is empty, above the item's own view.
	 *
	 * @param content the item's own view
	 * @return the view to show
	 */
	protected final View withLabel(final View content) {
		if (label == null || label.length() == 0) {
			return content;
		}
		final LinearLayout layout = new LinearLayout(Platform.getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		final TextView labelView = new TextView(Platform.getActivity());
		labelView.setText(label);
		layout.addView(labelView);
		layout.addView(content);
		return layout;
	}
}

package com.bluetooth.midp.display;

import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import com.bluetooth.display.Item;

import org.briviro.core.Platform;

/**
 * A labelled text input of a Form.
 */
public class TextField extends Item {

	/**
	 * Constraint: only digits may be entered.
	 */
	public static final int NUMERIC = 2;

	private final String text;

	private final int maxSize;

	private final int constraints;

	private volatile EditText edit;

	private View view;

	/**
	 * @param label       the label shown above the field
	 * @param text        the initial text
	 * @param maxSize     the most characters the field takes
	 * @param constraints {@link #NUMERIC} for digits only, else any text
	 */
	public TextField(final String label, final String text, final int maxSize, final int constraints) {
		super(label);
		this.text = text;
		this.maxSize = maxSize;
		this.constraints = constraints;
	}

	/**
	 * @return the text now in the field; may be called from any thread
	 */
	public String getString() {
		final EditText e = edit;
		return e == null ? text : e.getText().toString();
	}

	@Override
	public View getView() {
		if (view == null) {
			final EditText e = new EditText(Platform.getActivity());
			e.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxSize) });
			e.setInputType(constraints == NUMERIC ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT);
			e.setText(text);
			edit = e;
			view = withLabel(e);
		}
		return view;
	}
}

package com.bluetooth.display;

import android.app.Activity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.bluetooth.midp.display.Image;

import org.briviro.core.Platform;

/**
 * It is a subclass of {@code Item}, you can
 * append it to any {@code Form}.
 * <br><br>
 *
 * @see Form
 */
public final class ChoiceGroup extends Item {

	private Spinner spinner;

	private ListView listView;

	/**
	 * Creates a new, empty {@code ChoiceGroup} with the given label.<br>
	 * <br>
	 * The group is always created with choice type 1; {@code choiceType}
	 * is not used.
	 *
	 * @param label       the item's label
	 * @param choiceType  the requested type
	 */
	public ChoiceGroup(String label, int choiceType) {
		// Type 1 gives a single-choice ListView whatever choiceType the caller passed.
		this(label, 1, null, null);
	}

	private ChoiceGroup(String label, int choiceType, String[] strings, Image[] elements) {
		super(label);
		this.choiceType = choiceType;

		final Activity activity = Platform.getActivity();
		// Null arrays become empty ones, so the adapters always start from a list.
		if (strings == null)
			strings = new String[0];
		if (elements == null)
			elements = new Image[0];

		// The arrays are copied into ArrayLists because ArrayAdapter.add on a fixed-size
		// Arrays.asList list throws UnsupportedOperationException.
		final List<String> stringList = new ArrayList<String>();
		stringList.addAll(Arrays.asList(strings));

		final List<Image> elementList = new ArrayList<Image>();
		elementList.addAll(Arrays.asList(elements));

		stringAdapter = new ArrayAdapter<String>(activity, toLayoutResource(choiceType), stringList);
		// Lets the attached view refresh after each append.
		stringAdapter.setNotifyOnChange(true);
		elementAdapter = new ArrayAdapter<Image>(activity, toLayoutResource(choiceType), elementList);

		// Exactly one of spinner and listView is created; the other stays null, and getView and
		// getSelectedIndex pick one by choiceType.
		if (choiceType == 4) {
			spinner = new Spinner(activity);
			spinner.setAdapter(stringAdapter);
		} else {
			listView = new ListView(activity);
			listView.setAdapter(stringAdapter);
			listView.setBackgroundColor(0xff000000);

			// Types other than 1–3 keep 0, which equals CHOICE_MODE_NONE.
			int android_choiceMode = 0;
			switch (choiceType) {
			case 1:
				android_choiceMode = ListView.CHOICE_MODE_SINGLE;
				break;
			case 2:
				android_choiceMode = ListView.CHOICE_MODE_MULTIPLE;
				break;
			case 3:
				android_choiceMode = ListView.CHOICE_MODE_NONE;
				break;
			}
			listView.setChoiceMode(android_choiceMode);
		}
	}

	private static int toLayoutResource(int choiceType) {
		// Type 3 and unknown types fall back to this plain layout.
		int android_layout = android.R.layout.simple_list_item_1;
		switch (choiceType) {
		case 1:
			android_layout = android.R.layout.simple_list_item_single_choice;
			break;
		case 2:
			android_layout = android.R.layout.simple_list_item_multiple_choice;
			break;
		case 4:
			android_layout = android.R.layout.simple_spinner_item;
			break;
		case 3:
			break;
		}
		return android_layout;
	}

	/**
	 * Appends an element, specifying its text label, to the {@code ChoiceGroup}.
	 * The icon is not used.
	 *
	 * @param stringElement the label of the new element
	 * @param imageElement  the icon of the new element, or null if no icon is used
	 * @return the number of elements in the group
	 */
	public final int append(final String stringElement, final Image imageElement) {
		// A null label is skipped; the count includes earlier elements, so appending to a group of
		// two returns 3.
		if (stringElement != null) stringAdapter.add(stringElement);
		return stringAdapter.getCount();
	}

	private ArrayAdapter<String> stringAdapter;

	private ArrayAdapter<Image> elementAdapter;

	private int choiceType;

	public final int getSelectedIndex() {
		int android_selectedIndex;
		// Type 2 always reports -1, since several rows may be checked at once.
		switch (choiceType) {
		case 2:
			android_selectedIndex = -1;
			break;
		case 4:
			// Returns -1 (INVALID_POSITION) when the spinner has nothing selected.
			android_selectedIndex = spinner.getSelectedItemPosition();
			break;
		default:
			android_selectedIndex = -1;
			// Picks the first checked row, or -1 when none is checked.
			for (int i = 0; i < listView.getCount(); i++) {
				if (listView.isItemChecked(i)) {
					android_selectedIndex = i;
					break;
				}
			}
			break;
		}
		return android_selectedIndex;
	}

	@Override
	public final View getView() {
		return choiceType == 4 ? spinner : listView;
	}

}

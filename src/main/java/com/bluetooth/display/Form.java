package com.bluetooth.display;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import com.bluetooth.midp.display.TextItem;

import org.briviro.core.Platform;

/**
 * <p>
 * A {@code Form} may contain any number of items which extend
 * {@code Item}.
 * </p>
 */
public class Form extends Screen {

	private List<Item> items;

	/**
	 * Built at field initialization, before the constructor body, so a Form needs the activity to
	 * exist.
	 */
	private LinearLayout innerLayout = new LinearLayout(Platform.getActivity());
	private LinearLayout outerLayout;

	private ScrollView scrollView;

	public Form(final String title) {
		this(title, null);
	}

	private Form(final String title, final Item[] items) {
		super(title);
		innerLayout.setLayoutParams(
				new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
		innerLayout.setOrientation(LinearLayout.VERTICAL);

		this.items = new CopyOnWriteArrayList<Item>();
		scrollView = new ScrollView(Platform.getActivity());
		// A ScrollView holds a single child, so every item view goes into innerLayout.
		scrollView.addView(innerLayout);
		scrollView.setVerticalScrollBarEnabled(true);
		scrollView.setVerticalFadingEdgeEnabled(false);
		scrollView.setFillViewport(true);

		outerLayout = new LinearLayout(Platform.getActivity());
		outerLayout.setLayoutParams(
				new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
		outerLayout.setOrientation(LinearLayout.VERTICAL);
		outerLayout.addView(scrollView, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * Appends an item and adds its view on the UI thread.
	 * 
	 * @param item
	 * @return the index of the appended item
	 */
	public final int append(final Item item) {

		// The item is recorded at once, but its view is added later on the UI thread, so the index
		// is returned before the view appears.
		if (items.add(item)) {
			Platform.getHandler().post(new Runnable() {
				@Override
				public void run() {

					innerLayout.addView(
							item.getView(),
							new ViewGroup.LayoutParams(
									ViewGroup.LayoutParams.MATCH_PARENT,
									ViewGroup.LayoutParams.WRAP_CONTENT));
				}
			});
		} else
			throw new IllegalStateException();

		// The last position: appending a third item returns 2.
		return items.size() - 1;
	}

	@Override
	protected final void onHide() {

		// Item hooks and focus clearing run on the UI thread after this returns.
		Platform.getHandler().post(new Runnable() {
			@Override
			public void run() {
				for (final Item item : items) {
					item.onHide();
				}

				innerLayout.clearFocus();
			}
		});
	}

	@Override
	protected final void onShow() {

		Platform.getHandler().post(new Runnable() {
			@Override
			public void run() {
				for (final Item item : items) {
					item.onShow();
				}

				innerLayout.clearFocus();
			}
		});
	}

	/**
	 * Appends a new {@code String} item which will contain the specified text
	 * to the {@code Form}.
	 * 
	 * @param string
	 *          String to be inserted.
	 * @return the index of the appended item.
	 * 
	 * @throws NullPointerException
	 *           if {@code string is null}
	 */
	public final int appendString(final String string) {
		if (string == null) {
			throw new NullPointerException();
		}
		// The wrapping item gets an empty label.
		return append(new TextItem("", string));
	}

	/**
	 * Removes all Items from this {@code Form}.
	 */
	public final void clear() {
		// Items are cleared at once; the views go later, and because the handler runs posts in
		// order, item views posted before this are removed and ones posted after remain.
		items.clear();
		Platform.getHandler().post(new Runnable() {
			@Override
			public void run() {
				innerLayout.removeAllViews();
			}
		});
	}

	@Override
	public final int getDisplayableType() {
		return FORM;
	}

	@Override
	public final View getView() {
		return outerLayout;
	}

}

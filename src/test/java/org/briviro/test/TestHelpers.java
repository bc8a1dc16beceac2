package org.briviro.test;

import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.rules.ExternalResource;
import org.junit.rules.TestRule;

/**
 * What several tests and the start command share.
 */
public final class TestHelpers {

	private TestHelpers() {
	}

	/** Collects the views of a type under a view, depth first. */
	public static <T extends View> List<T> views(final View root, final Class<T> type) {
		final List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) found.add(type.cast(root));
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(views(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}

	/** A rule that puts the named system properties back, after each test, as they were before it. */
	public static TestRule savedProperties(final String... keys) {
		return new ExternalResource() {
			private final String[] saved = new String[keys.length];

			@Override
			protected void before() {
				for (int i = 0; i < keys.length; i++) saved[i] = System.getProperty(keys[i]);
			}

			@Override
			protected void after() {
				for (int i = 0; i < keys.length; i++) {
					if (saved[i] == null) System.clearProperty(keys[i]);
					else System.setProperty(keys[i], saved[i]);
				}
			}
		};
	}
}

package org.briviro.core;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The registered commands are the activity's options-menu items, titled by label, in the order
 * they registered.
 */
public final class CommandManager {

	public interface CommandEntry {
		String getLabel();

		void notifyListener();

		/**
		 * Not unique: two entries may share an id, so the menu tells them apart by position.
		 */
		int getId();
	}

	private static final CopyOnWriteArrayList<CommandEntry> entries = new CopyOnWriteArrayList<CommandEntry>();

	private CommandManager() {
	}

	/**
	 * Adds the entry once, after the ones registered before.
	 */
	public static void register(final CommandEntry entry) {
		if (entries.addIfAbsent(entry)) invalidateMenu();
	}

	public static void unregister(final CommandEntry entry) {
		if (entries.remove(entry)) invalidateMenu();
	}

	static List<CommandEntry> getEntries() {
		return new ArrayList<CommandEntry>(entries);
	}

	static void reset() {
		entries.clear();
	}

	private static void invalidateMenu() {
		final Activity activity = Platform.getActivity();
		Platform.getHandler().post(new Runnable() {
			@Override
			public void run() {
				activity.invalidateOptionsMenu();
			}
		});
	}
}

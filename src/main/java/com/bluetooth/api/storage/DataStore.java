package com.bluetooth.api.storage;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.briviro.core.Platform;

/**
 * A named record store kept in a file of the app's own, so its records outlive a restart. Record
 * ids start at 1 and are never reused. Every change is written to the file at once; everyone who
 * opens the same name shares one instance until the last of them closes it.
 */
public final class DataStore {

	private static final Map<String, DataStore> openStores = new HashMap<String, DataStore>();

	private final String name;

	private final File file;

	private final TreeMap<Integer, byte[]> records = new TreeMap<Integer, byte[]>();

	private int nextId = 1;

	private int openCount;

	private DataStore(final String name, final File file) {
		this.name = name;
		this.file = file;
	}

	/**
	 * Opens the store of this name.
	 *
	 * @param name   the store's name
	 * @param create MIDP's request to create a missing store; every caller asks for it, so a
	 *               missing store is always created
	 * @return the store
	 * @throws IOException if the store cannot be read or created
	 */
	public static DataStore open(final String name, final boolean create) throws IOException {
		synchronized (openStores) {
			DataStore store = openStores.get(name);
			if (store == null) {
				store = new DataStore(name, new File(Platform.getActivity().getDir("rms", Context.MODE_PRIVATE), name));
				if (store.file.exists()) {
					store.load();
				} else {
					store.save();
				}
				openStores.put(name, store);
			}
			store.openCount++;
			return store;
		}
	}

	// File layout: the next id, the record count, then each record as id, length and bytes.
	private void load() throws IOException {
		final DataInputStream in = new DataInputStream(new FileInputStream(file));
		try {
			nextId = in.readInt();
			for (int n = in.readInt(); n > 0; n--) {
				final int id = in.readInt();
				final byte[] data = new byte[in.readInt()];
				in.readFully(data);
				records.put(id, data);
			}
		} finally {
			in.close();
		}
	}

	private void save() throws IOException {
		final DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		try {
			out.writeInt(nextId);
			out.writeInt(records.size());
			for (final Map.Entry<Integer, byte[]> e : records.entrySet()) {
				out.writeInt(e.getKey());
				out.writeInt(e.getValue().length);
				out.write(e.getValue());
			}
		} finally {
			out.close();
		}
	}

	/**
	 * Closes this opening of the store; the last close lets go of the shared instance.
	 */
	public void close() {
		synchronized (openStores) {
			if (openCount > 0 && --openCount == 0) {
				openStores.remove(name);
			}
		}
	}

	public synchronized int getNumRecords() {
		return records.size();
	}

	/**
	 * Adds a record.
	 *
	 * @return the new record's id
	 */
	public synchronized int addRecord(final byte[] data, final int offset, final int length) throws IOException {
		final int id = nextId++;
		records.put(id, copy(data, offset, length));
		save();
		return id;
	}

	/**
	 * Replaces the data of an existing record.
	 *
	 * @throws IOException if there is no record with that id
	 */
	public synchronized void setRecord(final int id, final byte[] data, final int offset, final int length) throws IOException {
		check(id);
		records.put(id, copy(data, offset, length));
		save();
	}

	/**
	 * @return a copy of the record's data
	 * @throws IOException if there is no record with that id
	 */
	public synchronized byte[] getRecord(final int id) throws IOException {
		final byte[] data = check(id);
		return copy(data, 0, data.length);
	}

	/**
	 * Lists the records in id order. The cursor is a snapshot of the ids taken now, so it is never
	 * kept updated.
	 *
	 * @param filter     picks the records, or null for all
	 * @param comparator MIDP's ordering of the records; not supported (every caller passes null)
	 * @param keepUpdated MIDP's request to follow later changes; not supported
	 */
	public synchronized RecordCursor enumerate(final RecordMatcher filter, final Comparator<byte[]> comparator,
			final boolean keepUpdated) {
		final List<Integer> ids = new ArrayList<Integer>();
		for (final Map.Entry<Integer, byte[]> e : records.entrySet()) {
			if (filter == null || filter.matches(e.getValue())) {
				ids.add(e.getKey());
			}
		}
		return new RecordCursor(this, ids);
	}

	private byte[] check(final int id) throws IOException {
		final byte[] data = records.get(id);
		if (data == null) {
			throw new IOException("Invalid record id " + id + " in " + name);
		}
		return data;
	}

	private static byte[] copy(final byte[] data, final int offset, final int length) {
		final byte[] result = new byte[length];
		System.arraycopy(data, offset, result, 0, length);
		return result;
	}
}

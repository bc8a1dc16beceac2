package com.bluetooth.api.storage;

import java.io.IOException;
import java.util.List;

/**
 * Walks the ids a {@link DataStore#enumerate} call picked, reading each record from its store.
 */
public final class RecordCursor {

	private final DataStore store;

	private final List<Integer> ids;

	private int position;

	RecordCursor(final DataStore store, final List<Integer> ids) {
		this.store = store;
		this.ids = ids;
	}

	public boolean hasNext() {
		return position < ids.size();
	}

	/**
	 * @return the next record's data
	 * @throws IOException if the record was removed meanwhile
	 * @throws IndexOutOfBoundsException past the last record
	 */
	public byte[] nextRecord() throws IOException {
		return store.getRecord(ids.get(position++));
	}

	/**
	 * @return the next record's id
	 * @throws IndexOutOfBoundsException past the last record
	 */
	public int nextRecordId() {
		return ids.get(position++);
	}

	public int count() {
		return ids.size();
	}

	/**
	 * Lets go of the picked ids; the cursor is empty afterwards.
	 */
	public void destroy() {
		ids.clear();
		position = 0;
	}
}

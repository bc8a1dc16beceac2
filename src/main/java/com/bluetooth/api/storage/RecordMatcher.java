package com.bluetooth.api.storage;

/**
 * Picks the records a {@link RecordCursor} hands out.
 *
 * @see DataStore#enumerate
 */
public interface RecordMatcher {
	/**
	 * @param candidate the record's data
	 * @return true if the record belongs in the cursor
	 */
	boolean matches(byte[] candidate);
}

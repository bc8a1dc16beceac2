package com.bluetooth.api.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.IOException;

import org.briviro.core.Launcher;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataStoreTest {

	@Before
	public void start() {
		Robolectric.buildActivity(Launcher.class).setup();
	}

	@Test
	public void recordsAreAddedSetFilteredAndKeptAfterReopening() throws Exception {
		DataStore store = DataStore.open("scores", true);
		assertEquals(1, store.addRecord(new byte[] { 9, 1, 7 }, 1, 2));
		assertEquals(2, store.addRecord(new byte[] { 2, 5 }, 0, 2));
		assertEquals(3, store.addRecord(new byte[] { 2, 3 }, 0, 2));
		store.setRecord(2, new byte[] { 1, 8, 8 }, 0, 3);
		assertArrayEquals(new byte[] { 1, 7 }, store.getRecord(1));

		final RecordCursor cursor = store.enumerate(new RecordMatcher() {
			@Override
			public boolean matches(final byte[] candidate) {
				return candidate[0] == 1;
			}
		}, null, false);
		assertEquals(2, cursor.count());
		assertEquals(1, cursor.nextRecordId());
		assertArrayEquals(new byte[] { 1, 8, 8 }, cursor.nextRecord());
		assertFalse(cursor.hasNext());
		cursor.destroy();
		try {
			store.getRecord(4);
			fail("no record 4");
		} catch (final IOException expected) {
		}
		store.close();

		store = DataStore.open("scores", false);
		assertEquals(3, store.getNumRecords());
		assertArrayEquals(new byte[] { 1, 8, 8 }, store.getRecord(2));
		// the next id came back with the records
		assertEquals(4, store.addRecord(new byte[] { 0 }, 0, 1));
		store.close();

		try {
			DataStore.open("absent", false);
			fail("absent store opened");
		} catch (final IOException expected) {
		}
	}
}

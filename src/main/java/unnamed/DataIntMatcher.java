package unnamed;

import com.bluetooth.api.storage.RecordMatcher;

/**
 * Picks the records of the kit's store whose leading int, the tag, equals the given one.
 */
final class DataIntMatcher implements RecordMatcher {

	private final int tag;

	DataIntMatcher(int tag) {
		this.tag = tag;
	}

	public boolean matches(byte[] candidate) {
		// A record shorter than the 4 tag bytes matches no tag.
		if (candidate.length < 4) {
			return false;
		}
		int first = ((candidate[0] & 0xFF) << 24) | ((candidate[1] & 0xFF) << 16)
				| ((candidate[2] & 0xFF) << 8) | (candidate[3] & 0xFF);
		return first == tag;
	}
}

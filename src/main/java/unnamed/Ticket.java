package unnamed;

/**
 * One price plan of the payment kit: a price and the level stored with it. The static pair
 * {@link #encode}/{@link #decode} is the string coding of the config stream: every string is
 * stored with each char XORed with {@link #KEY}, so decoding is the same XOR again.
 */
public final class Ticket {

	private static final char KEY = 0x5A;

	private final int price;

	private final int level;

	private boolean entered;

	public Ticket(int price, int level) {
		this.price = price;
		this.level = level;
	}

	/**
	 * Marks the plan as entered in the price plans; a plan read back from the store is entered.
	 */
	public final void enter() {
		entered = true;
	}

	public final int getPrice() {
		return price;
	}

	public final int getLevel() {
		return level;
	}

	/**
	 * The exact inverse of {@link #decode}.
	 */
	public static String encode(String text) {
		return xor(text);
	}

	public static String decode(String text) {
		return xor(text);
	}

	private static String xor(String text) {
		char[] chars = text.toCharArray();
		for (int i = 0; i < chars.length; ++i) {
			chars[i] ^= KEY;
		}
		return new String(chars);
	}
}

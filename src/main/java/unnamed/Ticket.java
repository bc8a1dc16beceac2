package unnamed;

/**
 * One price plan of the payment kit: a price and the level stored with it. The static pair
 * {@link #encode}/{@link #decode} is the string coding of the config stream; strings are stored
 * as they are, so each is the other's exact inverse.
 */
public final class Ticket {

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
		return text;
	}

	public static String decode(String text) {
		return text;
	}
}

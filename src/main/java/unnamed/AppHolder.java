/*
 * Lazily creates one PaymentController on the first call and returns that same instance on every
 * later call.
 */
package unnamed;

public final class AppHolder {
	private static PaymentController instance;

	public static PaymentController getInstance() {
		if (instance == null) {
			instance = new PaymentController();
		}
		return instance;
	}
}

package unnamed;

import com.bluetooth.display.Command;
import com.bluetooth.display.Display;
import com.bluetooth.display.Displayable;
import com.bluetooth.display.Form;

import javax.microedition.midlet.MIDlet;

/**
 * The payment kit's entry, held by AppHolder.
 */
public final class PaymentController {

	/** The code the test screen gives; nothing in this kit reads it. */
	private static String priorityCode;

	public static void setPriorityCode(String code) {
		priorityCode = code;
	}

	/**
	 * Runs one payment through the SmsPromptScreen prompts and blocks the calling thread until it
	 * ends; the outcome then waits for the user's OK and the screen shown before comes back. Must
	 * not be called on the main thread.
	 *
	 * @param price the amount, in yuan
	 * @param x     not used by this kit
	 * @return true if the carrier confirmed every message
	 */
	public final boolean payTicket(MIDlet midlet, int price, int x) {
		// A region the config blocks cannot pay.
		if (!SmsConfig.getInstance().isAllowed()) {
			return false;
		}
		Display display = Display.getDisplay(midlet);
		Displayable previous = Display.getCurrent();
		SmsPromptScreen screen = new SmsPromptScreen("");
		SmsBatchSender batch = new SmsBatchSender(screen, price);
		screen.setCallback(batch);
		batch.showPurchaseInfo();
		display.setCurrent(screen);
		boolean paid = false;
		try {
			paid = batch.waitForResult();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Form notice = new Form("");
		notice.appendString(paid ? "\u8d2d\u4e70\u6210\u529f" : "\u8d2d\u4e70\u5931\u8d25");
		notice.addCommand(new Command("\u786e\u5b9a", Command.OK, 1));
		WaitListener listener = new WaitListener(display);
		notice.setCommandListener(listener);
		synchronized (listener) {
			display.setCurrent(notice);
			try {
				listener.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		display.setCurrent(previous);
		return paid;
	}

	/**
	 * Hands the MIDlet to the channel menu of PaymentFlow.
	 */
	public final void launch(MIDlet midlet) {
		new PaymentFlow().start(midlet);
	}

	/**
	 * Starts the kit in the background: when the channel has expired, the config update runs with
	 * no one waiting for it.
	 */
	public final void startSubwayFare() {
		if (SmsBatchSender.channel().isExpired()) {
			SmsConfig.getInstance().setUpdateListener(null);
		}
	}
}

/*
 * Handles the test form's two commands. Pay starts a new thread running PayRunnable, and exit
 * hands the MIDlet to PaymentController.launch. The static getters let PayRunnable read the
 * MIDlet, amount field and result item.
 */
package test;

import com.bluetooth.display.Command;
import com.bluetooth.display.CommandListener;
import com.bluetooth.display.Form;
import com.bluetooth.midp.display.TextField;
import com.bluetooth.midp.display.TextItem;

import javax.microedition.midlet.MIDlet;

import unnamed.AppHolder;

final class PaymentListener implements CommandListener {

	private final Command payButton;

	private final MIDlet midlet;

	private final Form form;

	private final TextField amountField;

	private final TextItem resultItem;

	private final Command exitButton;

	PaymentListener(Command payButton, MIDlet midlet, Form form,
			TextField amountField, TextItem resultItem, Command exitButton) {
		this.payButton = payButton;
		this.midlet = midlet;
		this.form = form;
		this.amountField = amountField;
		this.resultItem = resultItem;
		this.exitButton = exitButton;
	}

    static MIDlet getMidlet(PaymentListener listener) {
        return listener.midlet;
    }

    static TextField getAmountField(PaymentListener listener) {
        return listener.amountField;
    }

    static TextItem getResultItem(PaymentListener listener) {
        return listener.resultItem;
    }

	@Override
	public void onCommand(Command com) {
		// Commands are matched by reference, so only the exact instances passed to the constructor
		// count.
		if (com == payButton) {
			// Each press starts its own thread, so repeated presses can run payments side by side.
			new Thread(new PayRunnable(this)).start();
		} else if (com == exitButton) {
			AppHolder.getInstance().launch(midlet);
		}
	}
}

/*
 * Performs one payment on its own thread. It reads the amount field, asks the shared
 * PaymentController to charge that amount, and writes a success or failure text into the result
 * item.
 */
package test;

import com.bluetooth.midp.display.TextField;

import javax.microedition.midlet.MIDlet;

import unnamed.AppHolder;

final class PayRunnable implements Runnable {

    private final PaymentListener listener;

    PayRunnable(PaymentListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
		try {
			MIDlet midlet = PaymentListener.getMidlet(listener);
	        
	        TextField input = PaymentListener.getAmountField(listener);
	        // Empty or non-numeric text throws here; the catch prints the error and the result
	        // item keeps its previous text.
	        int price = Integer.parseInt(input.getString());
	        if(AppHolder.getInstance().payTicket(midlet, price, 0)){
	            PaymentListener.getResultItem(listener).setText("支付成功");
	        } else {
	            PaymentListener.getResultItem(listener).setText("支付失败");
	        }
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
}

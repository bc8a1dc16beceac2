package unnamed;

/**
 * Drives one payment as the SmsPromptScreen callback: the purchase info, the confirm-send question
 * and its verify step (a config update that DelayedThread watches), then one SMS at a time through
 * SmsSender with the sending progress, the sent status between messages and the purchase success
 * prompt before the last one. Paid only when the carrier confirmed every message.
 */
final class SmsBatchSender implements Runnable {

	/** Seconds the verify step may take. */
	private static final int VERIFY_TIMEOUT = 20;

	private final SmsPromptScreen screen;

	/** Messages the price takes. */
	private final int total;

	private int sent;

	private volatile boolean verified;

	private boolean done;

	private boolean paid;

	SmsBatchSender(SmsPromptScreen screen, int price) {
		this.screen = screen;
		int fee = channel().getPriceCents();
		// Rounded up: a price of 3 at 2 per message takes two messages.
		total = Math.max(1, (price * 100 + fee - 1) / fee);
	}

	static ChannelInfo channel() {
		ChannelInfo info = SmsConfig.getInstance().getChannel();
		return info != null ? info : SmsConfig.getInstance().getDefaultChannel();
	}

	/** 1 when the operator is China Mobile's (count 1), which the prompts then name. */
	private static int vCmcc() {
		return SmsConfig.getInstance().getOperator().getCount() == 1 ? 1 : 0;
	}

	final void showPurchaseInfo() {
		ChannelInfo info = channel();
		screen.showPurchaseInfo(vCmcc(), info.getCpId(), info.getChannelName(), total,
				info.getPriceCents() / 100, SmsConfig.getInstance().getServiceNumber());
	}

	/**
	 * Blocks until the payment ends.
	 *
	 * @return true if every message was confirmed
	 */
	final synchronized boolean waitForResult() throws InterruptedException {
		while (!done) {
			wait();
		}
		return paid;
	}

	private synchronized void finish(boolean result) {
		if (!done) {
			paid = result;
			done = true;
			notifyAll();
		}
	}

	/** Confirm on the purchase info or sent status: the verify question first, then the next message. */
	final void sendSms() {
		if (verified) {
			startSendThread();
		} else {
			screen.showConfirmSend();
		}
	}

	/** Cancel on the purchase info or sent status: the rest stays unsent, unpaid. */
	final void sendPartial() {
		finish(false);
	}

	/** Sends the next message on its own thread, since SmsSender blocks until the carrier answers. */
	final void startSendThread() {
		new Thread(this).start();
	}

	/** Cancel on the purchase success prompt: the last message stays unsent, unpaid. */
	final void sendRemainder() {
		finish(false);
	}

	/** The answer to the confirm-send question: yes runs the verify step, no ends unpaid. */
	final void loadConfig(boolean confirmed) {
		if (confirmed) {
			screen.showConnecting();
			new ServerConnector(this, VERIFY_TIMEOUT).start();
		} else {
			finish(false);
		}
	}

	/** The verify step's result (see ServerConnector): only a succeeded update lets the sending start. */
	final void onResult(int result) {
		if (result == 1) {
			verified = true;
			startSendThread();
		} else {
			finish(false);
		}
	}

	public void run() {
		screen.showSending();
		ChannelInfo info = channel();
		SmsSender sender = SmsSender.getInstance();
		sender.send(info.getChannelId(), info.getPayKey());
		sender.doSend();
		boolean ok = SmsSender.sent;
		sender.reset();
		if (!ok) {
			finish(false);
			return;
		}
		sent++;
		if (sent == total) {
			finish(true);
		} else if (sent == total - 1) {
			screen.showPurchaseSuccess(info.getChannelId());
		} else {
			screen.showSentStatus(sent, total - sent, vCmcc(), info.getCpId(), info.getChannelName(),
					info.getPriceCents() / 100, SmsConfig.getInstance().getServiceNumber());
		}
	}
}

/*
 * Shows a channel menu and ends the MIDlet once the user acts. start stores the MIDlet and takes
 * the current or default channel. It shows the result view if that channel has expired, otherwise
 * the product ranking. After a channel choice or a failed payment, a platform request is made. The
 * MIDlet then ends at once, unless the channel has expired; in that case it ends when the config
 * update calls back, whatever the outcome.
 */
package unnamed;

import com.bluetooth.display.Display;

import javax.microedition.midlet.MIDlet;

public final class PaymentFlow implements ConfigUpdateListener {

	/**
	 * Set by start, which must run before any other method uses it.
	 */
	private MIDlet midlet;

	private MenuForm channelMenu = new MenuForm("", this);

	public final void exit() {
		midlet.notifyDestroyed();
	}

	public final void onChannelSelected(int channel) {
		try {
			// An index outside getProducts throws here and is printed by the catch; the flow still
			// continues below.
			midlet.platformRequest(SmsConfig.getInstance().getProducts()[channel].getChannelId());
		} catch (Exception e) {
			e.printStackTrace();
		}
		ChannelInfo info = SmsConfig.getInstance().getChannel();
		if (info == null) {
			info = SmsConfig.getInstance().getDefaultChannel();
		}
		if (info.isExpired()) {
			SmsConfig.getInstance().setUpdateListener(this);
		} else {
			midlet.notifyDestroyed();
		}
	}

	public final void start(MIDlet caller) {
		midlet = caller;
		ChannelInfo channel = SmsConfig.getInstance().getChannel();
		if (channel == null) {
			channel = SmsConfig.getInstance().getDefaultChannel();
		}
		if (channel.isExpired()) {
			channelMenu.showResult();
		} else {
			channelMenu.showRanking(SmsConfig.getInstance().getProducts());
		}

		Display display = Display.getDisplay(midlet);
		display.setCurrent(channelMenu);
	}

	public final void onPayFailed() {
		try {
			midlet.platformRequest(SmsConfig.getInstance().getExtraInfo());
		} catch (Exception e) {
			e.printStackTrace();
		}
		ChannelInfo info = SmsConfig.getInstance().getChannel();
		if (info == null) {
			info = SmsConfig.getInstance().getDefaultChannel();
		}
		if (info.isExpired()) {
			SmsConfig.getInstance().setUpdateListener(this);
		} else {
			midlet.notifyDestroyed();
		}
	}

	@Override
	public final void onConfigUpdated(boolean success) {
		midlet.notifyDestroyed();
	}
}

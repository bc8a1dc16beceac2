/*
 * Holds one payment channel's settings and moves them to and from a binary stream. The constructor
 * and write use the same field order: channelId, appKey, cpId, payKey, priceCents, notifyUrl,
 * expireTime, channelName, channelType, serviceUrl, rank, iconUrl, exemptType. Strings pass
 * through Ticket.decode on read and Ticket.encode on write. Any change to one order must be
 * mirrored in the other, or stored data is misread.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class ChannelInfo {

	private String appKey;

	private String channelId;

	private String channelName;

	private String cpId;

	private String payKey;

	private String notifyUrl;

	private String serviceUrl;

	private String iconUrl;

	private int exemptType;

	private int priceCents;

	private int channelType;

	private int rank;

	/**
	 * Milliseconds since the epoch, as compared with System.currentTimeMillis in isExpired.
	 */
	private long expireTime;

	public int getExemptType() {
		return exemptType;
	}

	public String getPayKey() {
		return payKey;
	}

	public String getChannelId() {
		return channelId;
	}

	public String getChannelName() {
		return channelName;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getCpId() {
		return cpId;
	}

	public String getNotifyUrl() {
		return notifyUrl;
	}

	public String getServiceUrl() {
		return serviceUrl;
	}

	public int getChannelType() {
		return channelType;
	}

	public String toString() {
		return this.channelName;
	}

	public int getRank() {
		return rank;
	}

	public int getPriceCents() {
		return priceCents;
	}

	public String getIconUrl() {
		return iconUrl;
	}

	/**
	 * Expired means strictly earlier than now: an expireTime of 0 is always expired, while one
	 * equal to the current time is not.
	 */
	public final boolean isExpired() {
		System.out.println(expireTime + "<"
				+ System.currentTimeMillis() + "?"
				+ (expireTime < System.currentTimeMillis()));
		return expireTime < System.currentTimeMillis();
	}

	/**
	 * A stream that ends before all thirteen fields are read throws EOFException from the
	 * DataInputStream calls.
	 */
	public ChannelInfo(DataInputStream in) throws IOException {
		channelId = Ticket.decode(in.readUTF());
		appKey = Ticket.decode(in.readUTF());
		cpId = Ticket.decode(in.readUTF());
		payKey = Ticket.decode(in.readUTF());
		priceCents = in.readInt();
		notifyUrl = Ticket.decode(in.readUTF());
		expireTime = in.readLong();
		channelName = Ticket.decode(in.readUTF());
		channelType = in.readInt();
		serviceUrl = Ticket.decode(in.readUTF());
		rank = in.readInt();
		iconUrl = Ticket.decode(in.readUTF());
		exemptType = in.readInt();
	}

	public final void write(DataOutputStream dout) throws IOException {
		dout.writeUTF(Ticket.encode(channelId));
		dout.writeUTF(Ticket.encode(appKey));
		dout.writeUTF(Ticket.encode(cpId));
		dout.writeUTF(Ticket.encode(payKey));
		dout.writeInt(priceCents);
		dout.writeUTF(Ticket.encode(notifyUrl));
		dout.writeLong(expireTime);
		dout.writeUTF(Ticket.encode(channelName));
		dout.writeInt(channelType);
		dout.writeUTF(Ticket.encode(serviceUrl));
		dout.writeInt(rank);
		dout.writeUTF(Ticket.encode(iconUrl));
		dout.writeInt(exemptType);
	}
}

package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One operator as stored in the config stream: the name looked for in the SMS centre number, the
 * region number its channel serves, the count a channel's rank must equal, and the network type
 * that picks the update server. Strings pass through Ticket in both directions.
 */
public final class SmsPayRecord {

	private String name;

	private String number;

	private int count;

	private int networkType;

	public SmsPayRecord(DataInputStream in) throws IOException {
		name = Ticket.decode(in.readUTF());
		number = Ticket.decode(in.readUTF());
		count = in.readInt();
		networkType = in.readInt();
	}

	/**
	 * The record used when no operator matches: the given text is both its name and its region
	 * number; count and network type are 0.
	 */
	public SmsPayRecord(String name) {
		this.name = name;
		this.number = name;
	}

	public String getName() {
		return name;
	}

	public String getNumber() {
		return number;
	}

	public int getCount() {
		return count;
	}

	public int getNetworkType() {
		return networkType;
	}

	/**
	 * Inverse of the stream constructor.
	 */
	public final void write(DataOutputStream dout) throws IOException {
		dout.writeUTF(Ticket.encode(name));
		dout.writeUTF(Ticket.encode(number));
		dout.writeInt(count);
		dout.writeInt(networkType);
	}
}

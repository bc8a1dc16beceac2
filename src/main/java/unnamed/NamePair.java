package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * One product of the channel menu as stored in the config stream: the name shown and the URL
 * opened when it is chosen. Strings pass through Ticket in both directions.
 */
public final class NamePair {

	private String name;

	private String channelId;

	public NamePair(DataInputStream in) throws IOException {
		name = Ticket.decode(in.readUTF());
		channelId = Ticket.decode(in.readUTF());
	}

	public String getName() {
		return name;
	}

	/**
	 * The product's URL.
	 */
	public String getChannelId() {
		return channelId;
	}

	/**
	 * Inverse of the constructor.
	 */
	public final void write(DataOutputStream dout) throws IOException {
		dout.writeUTF(Ticket.encode(name));
		dout.writeUTF(Ticket.encode(channelId));
	}
}

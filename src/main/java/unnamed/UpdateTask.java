/*
 * Runs one config update for SmsConfig on a background thread. Without a stored service type, it
 * has ServerSelector probe for one and reports failure if none is found. It then posts four UTF
 * strings to the chosen host. On HTTP 200 it hands the response stream to onUpdateSucceeded; any
 * other code or an exception calls onUpdateFailed.
 */
package unnamed;

import com.bluetooth.connector.Connector;
import com.bluetooth.midp.connector.HttpConnection;

import java.io.DataInputStream;
import java.io.DataOutputStream;

final class UpdateTask implements Runnable {

	private final ServerSelector selector;

	private final SmsConfig callback;

	UpdateTask(ServerSelector selector, SmsConfig config) {
		this.selector = selector;
		this.callback = config;
	}

	public void run() {
		if (callback.getServiceType() == -1) {
			int serviceType = ServerSelector.selectServer(selector, callback.getOperator()
					.getNetworkType());
			if (serviceType != -1) {
				callback.setServiceType(serviceType);
			}
		}
		if (callback.getServiceType() == -1) {
			callback.onUpdateFailed();
			return;
		}
		// The extra ping runs only while the static fallback flag is set, and its result is
		// ignored.
		if (callback.getServiceType() != 0
				&& ServerSelector.isFallbackAllowed()) {
			ServerSelector.ping(selector,
					callback.getServiceType());
		}

		HttpConnection conn = null;
		try {
			conn = (HttpConnection) Connector.open("http://"
					+ ServerSelector.getServerHosts(selector)[callback
							.getServiceType()] + "/gameykl/bbx/update_v7.2.jsp");
			conn.setRequestMethod("POST");

			if (callback.getServiceType() != 0) {
				conn.setRequestProperty("X-Online-Host", ServerSelector.getServerHosts(selector)[0]);
			}
			
			DataOutputStream dout = conn.openDataOutputStream();
			// writeUTF throws on a null string; the catch then reports failure.
			dout.writeUTF(callback.getVersion());
			dout.writeUTF(callback.getSubVersion());
			dout.writeUTF(callback.getSmsc());
			dout.writeUTF(callback.getServiceNumber());
			dout.flush();
			dout.close();

			int code = conn.getResponseCode();
			if (code == 200) {
				DataInputStream input = conn.openDataInputStream();
				// The connection is closed in finally, so onUpdateSucceeded must finish reading
				// the stream before it returns.
				callback.onUpdateSucceeded(input);
			} else {
				callback.onUpdateFailed();
			}
		} catch (Exception error) {
			error.printStackTrace();
			callback.onUpdateFailed();
		} finally {
			if (conn != null) {
				conn.close();
			}
		}
	}
}

/*
 * Finds a reachable host among the four configured ones and starts the config update on a new
 * thread. findAvailableServer chooses candidate indices from the network type, starts a CheckTask
 * for each candidate and waits on a status array that the tasks fill in. UpdateTask reaches this
 * class through the static helpers. Requests to any index other than 0 send an X-Online-Host
 * header naming host 0.
 */
package unnamed;

import com.bluetooth.connector.Connector;
import com.bluetooth.midp.connector.HttpConnection;

import java.io.DataOutputStream;

public final class ServerSelector {
	private String[] serverHosts = new String[] {
			 "203.0.113.89:82", "10.0.0.172:80", "10.0.0.165:80", "10.0.0.200:80"
			};

	/**
	 * Posts an empty body; any response code counts as success, and only an exception gives false.
	 */
	private boolean pingServer(int serviceType) {
		HttpConnection conn = null;
		try {
			conn = (HttpConnection) Connector.open("http://"
					+ serverHosts[serviceType] + "/gameykl/v4/getkb.jsp");
			conn.setRequestMethod("POST");

			if (serviceType != 0) {
				conn.setRequestProperty("X-Online-Host", serverHosts[0]);
			}
			
			DataOutputStream dout = conn.openDataOutputStream();
			dout.flush();
			dout.close();

			conn.getResponseCode();
			// The first success through a non-zero index clears the static flag, so later
			// UpdateTask runs skip their extra ping.
			if (fallbackAllowed && serviceType != 0) {
				fallbackAllowed = false;
			}
			return true;
		} catch (Exception error) {
			error.printStackTrace();
			return false;
		} finally {
			if (conn != null) {
				conn.close();
			}
		}
	}

	private static boolean fallbackAllowed = true;

	// Probes the candidate hosts for the network type and returns the index of one that answered, or -1
	private int findAvailableServer(int networkType) {
		// Network type 1 tries 0 then 1, type 3 tries only 3, and any other type tries 0 then 2.
		int[] candidates;
		if (networkType == 1) {
			candidates = new int[] { 0, 1 };
		} else if (networkType == 3) {
			candidates = new int[] { 3 };
		} else {
			candidates = new int[] { 0, 2 };
		}

		// Indexed by service type, as CheckTask writes it, so it is sized by the hosts.
		int[] status = new int[serverHosts.length];
		int selectedType = -1;
		// Each candidate except the last is waited on for up to 20 × 500 ms, that is 10 seconds,
		// before the next one starts. Status 0 means still running and 1 means reachable.
		for (int i = 0; selectedType == -1 && i < candidates.length; i++) {
			int serviceType = candidates[i];
			new Thread(new CheckTask(this, status, serviceType)).start();
			if (i < candidates.length - 1) {
				int attempts = 0;
				while (status[serviceType] == 0 && attempts < 20) {
					try {
						Thread.sleep(500L);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					attempts++;
				}
				if (status[serviceType] == 1) {
					selectedType = serviceType;
				}
			}
		}

		// Polls every candidate each 500 ms for up to 60 rounds, about 30 seconds, and stops once
		// none is still 0. For example, with candidates 0 and 2, if host 0 failed, host 2's result
		// is awaited here.
		int attempts = 0;
		boolean stillChecking;
		do {
			stillChecking = false;
			// Candidates are checked in order, so when both are reachable the earlier index wins.
			for (int i = 0; i < candidates.length && selectedType == -1; i++) {
				if (status[candidates[i]] == 1) {
					selectedType = candidates[i];
				} else if (status[candidates[i]] == 0) {
					stillChecking = true;
				}
			}
			try {
				Thread.sleep(500L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			attempts++;
		} while (stillChecking && attempts < 60);

		// Returns -1 when no candidate reported 1 in time.
		return selectedType;
	}

	public final void startUpdate(SmsConfig callback) {
		new Thread(new UpdateTask(this, callback)).start();
	}

	static String[] getServerHosts(ServerSelector selector) {
		return selector.serverHosts;
	}

	static int selectServer(ServerSelector selector, int networkType) {
		return selector.findAvailableServer(networkType);
	}

	static boolean isFallbackAllowed() {
		return fallbackAllowed;
	}
	
	static boolean ping(ServerSelector selector, int serviceType){
		return selector.pingServer(serviceType);
	}
}

/*
 * Polls a ServerConnector once a second for up to its timeout count and stops early at state 1. If
 * the tries run out while the state is still 0, it cancels the connector and reports 0 to its
 * callback.
 */
package unnamed;

final class DelayedThread extends Thread {

	private final ServerConnector connector;

	DelayedThread(ServerConnector connector) {
		this.connector = connector;
	}

	public void run() {
		int maxTries = ServerConnector.getTimeout(connector);
		int tries = 0;

		while (tries < maxTries && ServerConnector.getState(connector) != 1) {
			tries++;
			try {
				Thread.sleep(1000L);
			} catch (InterruptedException e) {
			}
		}
		if ((tries >= maxTries)
				&& (ServerConnector.getState(connector) == 0)) {
			ServerConnector.cancel(connector);
			ServerConnector.getCallback(connector).onResult(0);
		}
	}
}

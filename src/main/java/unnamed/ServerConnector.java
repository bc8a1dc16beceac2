package unnamed;

/**
 * The payment's verify step: a config update that DelayedThread watches. The callback hears one
 * result: 1 the update succeeded, 2 it failed, 0 no answer within the timeout (the connector is
 * then cancelled, so a late answer is dropped).
 */
final class ServerConnector implements ConfigUpdateListener {

	private final SmsBatchSender callback;

	/** Seconds DelayedThread waits for the answer. */
	private final int timeout;

	/** 0 waiting, 1 answered, 2 cancelled. */
	private int state;

	ServerConnector(SmsBatchSender callback, int timeout) {
		this.callback = callback;
		this.timeout = timeout;
	}

	final void start() {
		new DelayedThread(this).start();
		SmsConfig.getInstance().setUpdateListener(this);
	}

	public void onConfigUpdated(boolean success) {
		synchronized (this) {
			if (state != 0) {
				return;
			}
			state = 1;
		}
		callback.onResult(success ? 1 : 2);
	}

	static int getTimeout(ServerConnector connector) {
		return connector.timeout;
	}

	static int getState(ServerConnector connector) {
		synchronized (connector) {
			return connector.state;
		}
	}

	static void cancel(ServerConnector connector) {
		synchronized (connector) {
			connector.state = 2;
		}
	}

	static SmsBatchSender getCallback(ServerConnector connector) {
		return connector.callback;
	}
}

package unnamed;

/**
 * Pings one host for ServerSelector and writes the outcome into the shared status array at the
 * host's service type: 1 answered, 2 failed. 0 stays while the ping runs.
 */
final class CheckTask implements Runnable {

	private final ServerSelector selector;

	private final int[] status;

	private final int serviceType;

	CheckTask(ServerSelector selector, int[] status, int serviceType) {
		this.selector = selector;
		this.status = status;
		this.serviceType = serviceType;
	}

	public void run() {
		status[serviceType] = ServerSelector.ping(selector, serviceType) ? 1 : 2;
	}
}

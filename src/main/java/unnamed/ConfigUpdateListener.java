package unnamed;

/**
 * Told the outcome of a config update that SmsConfig.setUpdateListener started.
 */
public interface ConfigUpdateListener {

	/**
	 * @param success true once the server's answer was parsed and stored as record 0
	 */
	void onConfigUpdated(boolean success);
}

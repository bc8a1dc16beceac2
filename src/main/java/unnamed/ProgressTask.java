/*
 * Advances the SmsPromptScreen gauge by one every 200 ms until it reaches 99; starting from 0,
 * that is 99 steps, about 20 seconds.
 */
package unnamed;

final class ProgressTask implements Runnable {

	private final SmsPromptScreen screen;

	ProgressTask(SmsPromptScreen screen) {
		this.screen = screen;
	}

	public void run() {
		while (SmsPromptScreen.getGauge(screen).getValue() < 99) {
			SmsPromptScreen.getGauge(screen).setValue(SmsPromptScreen.getGauge(screen).getValue() + 1);
			try {
				Thread.sleep(200L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}

/*
 * Raises the screen's gauge one step per 200 ms sleep and stops once it reads 99, so a gauge
 * starting at 49 finishes after 50 steps, about 10 seconds.
 */
package unnamed;

final class ProgressTicker implements Runnable {

	private final SmsPromptScreen screen;

	ProgressTicker(SmsPromptScreen screen) {
		this.screen = screen;
	}

	public void run() {
		while (SmsPromptScreen.getGauge(screen).getValue() < 99) {
			SmsPromptScreen.getGauge(screen).setValue(SmsPromptScreen.getGauge(screen).getValue() +  1);
			try {
				Thread.sleep(200L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}

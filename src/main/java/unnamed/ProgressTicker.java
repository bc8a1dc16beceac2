package unnamed;

/**
 * Same pacing as ProgressTask: +1 every 200 ms, up to 99.
 */
final class ProgressTicker implements Runnable {

	private final SmsPromptScreen bar;

	ProgressTicker(SmsPromptScreen screen) {
		this.bar = screen;
	}

	public void run() {
		while (SmsPromptScreen.getGauge(bar).getValue() < 99) {
			SmsPromptScreen.getGauge(bar).setValue(SmsPromptScreen.getGauge(bar).getValue() +  1);
			try {
				Thread.sleep(200L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}

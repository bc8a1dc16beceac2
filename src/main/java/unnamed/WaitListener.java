/*
 * On any command, clears the current displayable and wakes one thread waiting on this listener.
 * The switch has only a default case, and notify needs the lock held by the synchronized block.
 */
package unnamed;

import com.bluetooth.display.Command;
import com.bluetooth.display.CommandListener;
import com.bluetooth.display.Display;

final class WaitListener implements CommandListener {

	private Display display;


	WaitListener(Display display) {
		this.display = display;
	}

	public void onCommand(Command command) {
		synchronized (this) {
			switch (command.getCommandType()) {
			default:
				display.setCurrent(null);
				notify();

			}
		}
	}
}

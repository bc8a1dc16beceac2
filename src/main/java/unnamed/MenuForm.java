package unnamed;

import com.bluetooth.display.ChoiceGroup;
import com.bluetooth.display.Command;
import com.bluetooth.display.CommandListener;
import com.bluetooth.display.Form;

/**
 * PaymentFlow's channel menu. It shows either the products as a choice list (confirm opens the
 * chosen one) or the result view of an expired channel (confirm goes to the failure page); exit
 * ends the app in both.
 */
final class MenuForm extends Form implements CommandListener {

	private final PaymentFlow flow;

	private final Command confirmButton;

	private final Command exitButton;

	private ChoiceGroup choices;

	/** True while the products are shown. */
	private boolean ranking;

	MenuForm(String title, PaymentFlow flow) {
		super(title);
		this.flow = flow;
		confirmButton = new Command("\u786e\u5b9a", Command.OK, 1);
		exitButton = new Command("\u9000\u51fa", Command.EXIT, 2);
		addCommand(confirmButton);
		addCommand(exitButton);
		setCommandListener(this);
	}

	final void showRanking(NamePair[] products) {
		clear();
		choices = new ChoiceGroup("", 1);
		for (int i = 0; i < products.length; ++i) {
			choices.append(products[i].getName(), null);
		}
		append(choices);
		ranking = true;
	}

	final void showResult() {
		clear();
		appendString("\u5f53\u524d\u901a\u9053\u5df2\u8fc7\u671f\uff0c\u6309\u786e\u5b9a\u8bbf\u95ee\u66f4\u591a\u5185\u5bb9");
		ranking = false;
	}

	public void onCommand(Command command) {
		if (command == exitButton) {
			flow.exit();
		} else if (command == confirmButton) {
			if (!ranking) {
				flow.onPayFailed();
			} else if (choices.getSelectedIndex() >= 0) {
				// Nothing happens until a product is chosen.
				flow.onChannelSelected(choices.getSelectedIndex());
			}
		}
	}
}

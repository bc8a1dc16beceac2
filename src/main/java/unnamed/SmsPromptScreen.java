package unnamed;

import com.bluetooth.display.Command;
import com.bluetooth.display.CommandListener;
import com.bluetooth.display.Form;
import com.bluetooth.api.display.Gauge;

/**
 * One screen reused for every prompt. Each show method clears the form, swaps the commands and
 * sets state, and state decides how onCommand routes the two commands. setCallback must be called
 * before any command arrives.
 */
public final class SmsPromptScreen
        extends Form
        implements CommandListener {

    private SmsBatchSender callback;
    private Command confirmButton;
    private Command cancelButton;
    // Which prompt is shown: 1 purchase info, 2 purchase success, 4 confirm send, 7 sent status, -1 progress
    private int state;
    private Gauge progressGauge =
            new Gauge(
            "\u8054\u7f51\u4e2d\uff0c\u8bf7\u7a0d\u5019....",
            false,
            100,
            0);

    public SmsPromptScreen(String title) {
        super(title);
        setCommandListener(this);
    }

    /**
     * Returns the gauge currently on the form. showConnecting and showSending replace it, so a
     * caller gets whichever one is current at call time.
     */
    static Gauge getGauge(SmsPromptScreen screen) {
        return screen.progressGauge;
    }

    public final void showConnecting() {
        // The previous prompt's items and commands are removed, leaving only the progress gauge
        // with nothing to press.
        clear();
        if (confirmButton != null) {
            removeCommand(confirmButton);
        }
        if (cancelButton != null) {
            removeCommand(cancelButton);
        }
        // A fresh gauge is needed because clear removed the old one from the form.
        progressGauge = new Gauge("\u8054\u7f51\u4e2d\uff0c\u8bf7\u7a0d\u5019....", false, 100, 0);
        append(progressGauge);
        new Thread(new ProgressTask(this)).start();
        // State -1 matches no branch in onCommand, so commands are ignored while progress runs.
        state = -1;
    }

    public final void showSending() {
        clear();
        if (confirmButton != null) {
            removeCommand(confirmButton);
        }
        if (cancelButton != null) {
            removeCommand(cancelButton);
        }
        // A fresh gauge is needed because clear removed the old one from the form.
        progressGauge = new Gauge("\u77ed\u4fe1\u53d1\u9001\u4e2d\uff0c\u8bf7\u7a0d\u5019....", false, 100, 0);
        append(progressGauge);
        new Thread(new ProgressTicker(this)).start();
        // State -1 matches no branch in onCommand, so commands are ignored while progress runs.
        state = -1;
    }

    /**
     * The total shown in the text is sentSms + totalSms; 1 and 2 give 3.
     */
    public final void showSentStatus(int sentSms, int totalSms, int vCmcc, String serviceNumber, String icon, int cost, String servicePhone) {
        clear();
        if (confirmButton != null) {
            removeCommand(confirmButton);
        }
        if (cancelButton != null) {
            removeCommand(cancelButton);
        }
        confirmButton =
                new Command(
                "\u786e\u8ba4",
                Command.OK,
                1);
        cancelButton =
                new Command(
                "\u5176\u4ed6",
                Command.CANCEL,
                1);
        addCommand(confirmButton);
        addCommand(cancelButton);
        // The two branches build the same message except for one extra phrase included when vCmcc
        // is 1.
        if (vCmcc == 1) {
            appendString(new StringBuffer("\u5df2\u7ecf\u53d1\u9001\u7b2c").append(sentSms)
                    .append("\u6761\u77ed\u4fe1\uff0c\u8fd8\u9700\u53d1\u9001").append(totalSms)
                    .append("\u6761\u77ed\u4fe1\uff0c\u8bf7\u70b9\u51fb\u786e\u8ba4\u3002\u60a8\u5c06\u9009\u62e9")
                    .append(serviceNumber).append("\u516c\u53f8\u63d0\u4f9b\u7684").append(icon)
                    .append("\u4e1a\u52a1\uff0c\u4fe1\u606f\u8d39").append(cost)
                    .append("\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\uff0c\u5171").append(sentSms + totalSms)
                    .append("\u6761\uff0c\uff08\u7531\u4e2d\u56fd\u79fb\u52a8\u4ee3\u6536\uff09\uff0c\u7ee7\u7eed\u70b9\u64ad\u5f00\u59cb\u4eab\u53d7\u670d\u52a1\uff0c\u8fd4\u56de\u5219\u4e0d\u7ee7\u7eed\u6263\u8d39\u3002\u5ba2\u670d\u7535\u8bdd\uff1a")
                    .append(servicePhone).toString());
        } else {
            appendString(new StringBuffer("\u5df2\u7ecf\u53d1\u9001\u7b2c").append(sentSms)
                    .append("\u6761\u77ed\u4fe1\uff0c\u8fd8\u9700\u53d1\u9001").append(totalSms)
                    .append("\u6761\u77ed\u4fe1\uff0c\u8bf7\u70b9\u51fb\u786e\u8ba4\u3002\u60a8\u5c06\u9009\u62e9")
                    .append(serviceNumber).append("\u516c\u53f8\u63d0\u4f9b\u7684").append(icon)
                    .append("\u4e1a\u52a1\uff0c\u4fe1\u606f\u8d39").append(cost)
                    .append("\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\uff0c\u5171").append(sentSms + totalSms)
                    .append("\u6761\uff0c\u7ee7\u7eed\u70b9\u64ad\u5f00\u59cb\u4eab\u53d7\u670d\u52a1\uff0c\u8fd4\u56de\u5219\u4e0d\u7ee7\u7eed\u6263\u8d39\u3002\u5ba2\u670d\u7535\u8bdd\uff1a")
                    .append(servicePhone).toString());
        }
        state = 7;
    }

    public final void showPurchaseInfo(int vCmcc, String region, String serviceNumber, int totalSms, int cost, String servicePhone) {
        clear();
        if (confirmButton != null) {
            removeCommand(confirmButton);
        }
        if (cancelButton != null) {
            removeCommand(cancelButton);
        }
        confirmButton =
                new Command(
                "\u786e\u8ba4",
                Command.OK,
                1);
        if (SmsConfig.getInstance().getOperator().getCount()
                == 1) {
            cancelButton =
                    new Command(
                    "\u8fd4\u56de",
                    Command.CANCEL,
                    1);
        } else {
            cancelButton =
                    new Command(
                    "\u8fd4\u56de",
                    Command.CANCEL,
                    1);
        }
        addCommand(confirmButton);
        addCommand(cancelButton);
        appendString(new StringBuffer("\u60a8\u5c06\u9009\u62e9")
                .append(region)
                .append("\u63d0\u4f9b\u7684")
                .append(serviceNumber)
                .append("\u4e1a\u52a1").toString());
        appendString(new StringBuffer("\uff0c\u4fe1\u606f\u8d39")
                .append(cost)
                .append("\u5143/\u6761\uff08\u4e0d\u542b\u901a\u4fe1\u8d39\uff09\uff0c\u5171\u9700\u53d1\u9001\u77ed\u4fe1")
                .append(totalSms)
                .append("\u6761").toString());
        // The extra phrase appears only when vCmcc is 1, the same flag showSentStatus checks.
        if (vCmcc == 1) {
            appendString("(\u7531\u4e2d\u56fd\u79fb\u52a8\u4ee3\u6536)");
        }
        appendString(new StringBuffer("\uff0c\u7ee7\u7eed\u70b9\u64ad\u5f00\u59cb\u4eab\u53d7\u670d\u52a1\uff0c\u8fd4\u56de\u5219\u4e0d\u6263\u8d39\u3002\u5ba2\u670d\u7535\u8bdd\uff1a")
                .append(servicePhone).toString());
        state = 1;
    }

    @Override
    public final void onCommand(Command command) {
        // States 1 and 7 share routing: cancel calls sendPartial and confirm calls sendSms.
        if (state == 1 || state == 7) {
            if (command == cancelButton) {
                callback.sendPartial();
            } else if (command == confirmButton) {
                callback.sendSms();
            }
        } else if (state == 2) {
            if (command == confirmButton) {
                callback.startSendThread();
            } else if (command == cancelButton) {
                callback.sendRemainder();
            }
        } else if (state == 4) {
            // The user's answer reaches loadConfig as true for confirm and false for cancel.
            if (command == confirmButton) {
                callback.loadConfig(true);
            } else if (command == cancelButton) {
                callback.loadConfig(false);
            }
        } else if (state == 6
                && command == cancelButton) {
            callback.sendPartial();
        }
    }

    public final void showPurchaseSuccess(String smsc) {
        clear();
        if (confirmButton != null) {
            removeCommand(confirmButton);
        }
        if (cancelButton != null) {
            removeCommand(cancelButton);
        }
        confirmButton =
                new Command(
                "\u786e\u5b9a",
                Command.OK,
                1);
        cancelButton =
                new Command(
                "\u53d6\u6d88",
                Command.CANCEL,
                1);
        addCommand(confirmButton);
        addCommand(cancelButton);
        appendString("\u606d\u559c\u4f60\uff0c\u8d2d\u4e70\u6210\u529f\uff01");
        appendString(new StringBuffer("\u8bf7\u6309\u786e\u5b9a\u952e\u53d1\u9001\u6700\u540e1\u6761\u77ed\u4fe1\u5230")
                .append(smsc)
                .append("\u8fdb\u884c\u6fc0\u6d3b\u4f7f\u7528\uff08\u53ea\u6536\u53d6\u57fa\u672c\u901a\u4fe1\u8d39\uff09")
                .toString());
        // State 2 routes confirm to startSendThread and cancel to sendRemainder.
        state = 2;
    }

    public final void setCallback(SmsBatchSender callback) {
        this.callback = callback;
    }

    public final void showConfirmSend() {
        clear();
        if (confirmButton != null) {
            removeCommand(confirmButton);
        }
        if (cancelButton != null) {
            removeCommand(cancelButton);
        }
        confirmButton =
                new Command(
                "\u662f",
                Command.OK,
                1);
        cancelButton =
                new Command(
                "\u5426",
                Command.CANCEL,
                1);
        addCommand(confirmButton);
        addCommand(cancelButton);
        appendString("\u53d1\u9001\u77ed\u4fe1\u524d\u9700\u8981\u8054\u7f51\u8fdb\u884c\u6b63\u7248\u8ba4\u8bc1\uff08\u53ea\u4ea7\u751f\u6d41\u91cf\u8d39\uff09\uff0c\u662f\u5426\u7ee7\u7eed\uff1f");
        // State 4 routes the answer to callback.loadConfig.
        state = 4;
    }
}

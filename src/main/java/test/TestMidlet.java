/*
 * Builds a test form for entering an amount and paying it, and shows the SMS channel in use.
 * startApp adds the amount field, the result item and the pay and exit commands. It then prints
 * the channel name, whether its exempt type is 3, and the service number, and attaches a
 * PaymentListener. Last, it sets the priority code and calls startSubwayFare on the shared
 * controller.
 */
package test;

import com.bluetooth.display.Command;
import com.bluetooth.display.Display;
import com.bluetooth.display.Form;
import com.bluetooth.midp.display.TextField;
import com.bluetooth.midp.display.TextItem;

import javax.microedition.midlet.MIDlet;

import unnamed.AppHolder;
import unnamed.ChannelInfo;
import unnamed.PaymentController;
import unnamed.SmsConfig;

public class TestMidlet extends MIDlet {

	@Override
	public void pauseApp() {
	}

	@Override
	public void startApp() {
		Display display = null;
		try {
			display = Display.getDisplay(this);
			final Form form = new Form("测试页面");
			// The field is numeric with at most two characters, so amounts range from 0 to 99; the
			// default is 1.
			final TextField input = new TextField("要支付的金额：", "1", 2, TextField.NUMERIC);
			final TextItem result = new TextItem("", "");
			form.append(input);
			form.append(result);
			
			Command pay = new Command("支付", Command.OK, 1);
			Command back = new Command("退出", Command.CANCEL, 1);
			form.addCommand(pay);
			form.addCommand(back);
			
			ChannelInfo channel = SmsConfig.getInstance().getChannel();
			if(channel==null){
				form.appendString("找不到对应的通道，使用默认的通道\n");
				channel = SmsConfig.getInstance().getDefaultChannel();
			}
			form.appendString("通道："+channel.getChannelName());
			form.appendString("\n是否免提："+(channel.getExemptType()==3));
			form.appendString("优先码为:"+SmsConfig.getInstance().getServiceNumber());
			
			form.setCommandListener(new PaymentListener(pay, this, form, input, result,back));
			display.setCurrent(form);
			
			AppHolder.getInstance();
			PaymentController.setPriorityCode("/title.png");
			AppHolder.getInstance().startSubwayFare();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void destroyApp() {
	}

}

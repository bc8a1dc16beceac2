/*
 * Checks the app's signing certificate against the SIGN property and, on a mismatch, blocks the
 * app once message 47872 arrives. init hashes the first signature with SHA-1, compares the hash
 * with each semicolon-separated SIGN entry, then registers for messages. handleMessage reports the
 * hash under code 47887 and shows an alert whose only button exits the app.
 */
package org.briviro.plugin.feature;

import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Message;

import com.bluetooth.midp.plugin.Feature;
import com.bluetooth.midp.util.ByteFormat;
import com.bluetooth.midp.util.PropertyFile;

import java.security.MessageDigest;

import org.briviro.core.DialogHelper;
import org.briviro.core.MessageDispatcher;
import org.briviro.core.Platform;
import org.briviro.core.SystemManager;

/**
 * 
 * 检测应用的签名
 * 
 */
public class SignatureCheck implements Feature,
		MessageDispatcher.MessageListener {

	/**
	 * Stays null if the package lookup or the digest fails.
	 */
	private String signatureHash;
	
	private boolean verified = false;

	@Override
	public void init(String config) {
		PropertyFile prop = new PropertyFile(config);
		String key = prop.getProperty("SIGN");
		Signature signatures[];
		try {
			signatures = Platform.getActivity().getPackageManager()
					.getPackageInfo(Platform.getActivity().getPackageName(),
							PackageManager.GET_SIGNATURES).signatures;
			signatureHash = ByteFormat.format(MessageDigest.getInstance("SHA-1")
					.digest(signatures[0].toByteArray()));
			if (key != null) {
				// Matching is exact: with SIGN set to "A;B", the formatted hash must equal A or B
				// character for character.
				for (String k : key.split(";")) {
					if (k.equals(signatureHash)) {
						verified = true;
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Registration happens even after a failed lookup; verified then stays false and the alert
		// is still shown.
		MessageDispatcher.register(this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		if (msg.what == 47872) {
			if (!verified) {
				MessageDispatcher.send(47887, new String[] {
					"SignatureCheckError", "应用名称", SystemManager.getAppName(), "sign", signatureHash
				});
				DialogHelper.showAlert("警告", "您正在使用破解版产品，该产品可能会侵害您的利益，请打客服电话010-55501234举报。", "退出",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								SystemManager.exit();
							}
						});
				String message = "Invalid signature:" + signatureHash;
				// True is returned only on the unverified path; in every other case the message
				// passes on with false.
				return true;
			}
		}
		return false;
	}

	@Override
	public String getName() {
		return "SignatureCheck";
	}

	@Override
	public void onDestroy() {
	}
}

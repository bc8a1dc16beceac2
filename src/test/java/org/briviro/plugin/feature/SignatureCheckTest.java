package org.briviro.plugin.feature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.Signature;
import android.os.Looper;

import com.bluetooth.midp.util.ByteFormat;

import java.security.MessageDigest;

import org.briviro.core.Launcher;
import org.briviro.core.MessageDispatcher;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SignatureCheckTest {

	/** SHA-1 of the test's own signing certificate, as the check formats it. */
	private String hash;

	@Before
	public void sign() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		final byte[] cert = { 1, 2, 3, 4 };
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature(cert) };
		hash = ByteFormat.format(MessageDigest.getInstance("SHA-1").digest(cert));
	}

	@Test
	public void unlistedSignatureReportsAlertsAndExits() {
		// the descriptor's check has no key: the launch is stopped
		final ActivityController<Launcher> launcher = Robolectric.buildActivity(Launcher.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		boolean reported = false;
		for (final ShadowLog.LogItem item : ShadowLog.getLogsForTag("Launcher")) {
			reported |= item.msg.contains("SignatureCheckError") && item.msg.contains(hash);
		}
		assertTrue("47887 reports the hash", reported);
		final AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("警告", shadowOf(alert).getTitle().toString());
		assertFalse(launcher.get().isFinishing());
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(launcher.get().isFinishing());
	}

	@Test
	public void listedSignatureLetsLaunchGoOn() {
		Robolectric.buildActivity(Launcher.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.reset();

		final SignatureCheck listed = new SignatureCheck();
		listed.init("SIGN=0011;" + hash + "\n");
		assertFalse(listed.handleMessage(MessageDispatcher.obtain(47872, null)));
		// other messages never trigger the check
		final SignatureCheck other = new SignatureCheck();
		other.init("SIGN=" + hash.toLowerCase() + "\n");
		assertFalse(other.handleMessage(MessageDispatcher.obtain(40961, null)));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// only an exact match counts
		assertTrue(other.handleMessage(MessageDispatcher.obtain(47872, null)));
	}
}

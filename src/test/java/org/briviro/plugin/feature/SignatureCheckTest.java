/*
 * Tests the launch signature check against a fake signing certificate. sign installs a four-byte
 * certificate as the package's only signature and returns its SHA-1 as formatted text, and setUp
 * runs it before each test so config strings can quote the hash. Each case passes a SIGN config to
 * init and then sends a message number to handleMessage, whose boolean result is checked.
 */
package org.briviro.plugin.feature;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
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
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SignatureCheckTest {

	/** SHA-1 of the test's own signing certificate, as the check formats it. */
	private String hash;

	/**
	 * Signs the app with a test certificate.
	 *
	 * @return its hash, as the check formats it
	 */
	public static String sign() throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		final byte[] cert = { 1, 2, 3, 4 };
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature(cert) };
		return ByteFormat.format(MessageDigest.getInstance("SHA-1").digest(cert));
	}

	@Before
	public void setUp() throws Exception {
		hash = sign();
	}

	@Test
	public void listedSignatureLetsLaunchGoOn() {
		// Launching and idling first lets startup run its own pass and show any dialog; the reset
		// then clears it, so the null check below sees only dialogs caused by the calls in this
		// test.
		Robolectric.buildActivity(Launcher.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.reset();

		final SignatureCheck listed = new SignatureCheck();
		// The hash appears as the second entry of a semicolon-separated list, and a false result
		// leaves the launch to go on.
		listed.init("SIGN=0011;" + hash + "\n");
		assertFalse(listed.handleMessage(MessageDispatcher.obtain(47872, null)));
		// other messages never trigger the check
		final SignatureCheck other = new SignatureCheck();
		// This config holds only the lowercased hash, which the last assertion expects to be
		// rejected.
		other.init("SIGN=" + hash.toLowerCase() + "\n");
		// Message 40961 returns false even with the non-matching config, because only 47872
		// triggers the check.
		assertFalse(other.handleMessage(MessageDispatcher.obtain(40961, null)));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// only an exact match counts
		assertTrue(other.handleMessage(MessageDispatcher.obtain(47872, null)));
	}
}

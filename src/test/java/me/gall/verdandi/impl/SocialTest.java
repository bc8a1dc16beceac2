/*
 * Tests Social, which listens to an alert's buttons and forwards the Launcher's lifecycle, by
 * reading back what it logs under the SNS tag. It also tests Social's AlarmReceiver, which posts a
 * notification. The first test checks that a negative click logs nothing, that two positive clicks
 * init once and launch twice, and which lifecycle steps are logged. The alarm helper broadcasts an
 * intent, checks the single posted notification and returns it so callers can inspect where it
 * leads.
 */
package me.gall.verdandi.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.briviro.core.DialogHelper;
import org.briviro.core.Launcher;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {

	/**
	 * ShadowLog keeps every message for the tag since the test began, so the list is the full call
	 * history in order.
	 */
	private static List<String> snsCalls() {
		final List<String> calls = new ArrayList<String>();
		for (final ShadowLog.LogItem item : ShadowLog.getLogsForTag("SNS")) {
			calls.add(item.msg);
		}
		return calls;
	}

	@Test
	public void positiveClickStartsPlatformOnceThenForwardsLifecycle() {
		final ActivityController<Launcher> launcher = Robolectric.buildActivity(Launcher.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		final Social social = new Social();
		DialogHelper.showAlert("title", "message", "OK", social);
		// The negative click is sent by calling onClick directly, not through the dialog's button.
		social.onClick(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals(0, snsCalls().size());

		for (int i = 0; i < 2; i++) {
			final AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			// A fresh alert is shown each round, so the next pass has a positive button to click.
			DialogHelper.showAlert("title", "message", "OK", social);
		}
		// stop is not logged: after the one init and the two launches, only pause, resume, pause
		// and destroy appear.
		launcher.pause().resume().pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList("init 荒野激战", "launch 0", "launch 0", "pause", "resume", "pause", "destroy"),
				snsCalls());
	}

	private static Notification alarm(final String url) {
		final Application app = RuntimeEnvironment.getApplication();
		final Intent intent = new Intent(app, Social.AlarmReceiver.class).putExtra("iconID", android.R.drawable.star_on)
				.putExtra("title", "T").putExtra("content", "C");
		// The url extra is left out entirely for the case without a url.
		if (url != null) intent.putExtra("url", url);
		app.sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Only id 1 is read, and a size of 1 shows that no second notification was added.
		final Notification n = shadowOf(nm).getNotification(1);
		assertEquals(1, shadowOf(nm).size());
		assertEquals(android.R.drawable.star_on, n.icon);
		assertEquals("T", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("C", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		return n;
	}

	@Test
	public void alarmPostsNotificationOpeningUrlOrLauncher() {
		// With a url, the notification opens it by ACTION_VIEW.
		Intent open = shadowOf(alarm("http://localhost/more").contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(Uri.parse("http://localhost/more"), open.getData());

		// a second alarm replaces notification 1
		open = shadowOf(alarm(null).contentIntent).getSavedIntent();
		// Without a url, it starts the Launcher by ACTION_MAIN with no data.
		assertEquals(Intent.ACTION_MAIN, open.getAction());
		assertNull(open.getData());
		assertEquals(Launcher.class.getName(), open.getComponent().getClassName());
	}
}

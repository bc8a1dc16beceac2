/*
 * Connects dialog clicks and app lifecycle messages to an SNS platform adapter, and turns alarm
 * broadcasts into notifications. The first positive click initialises SNSPlatformManager, keeps
 * its adapter, registers this object with MessageDispatcher and launches the adapter. From then
 * on, handleMessage forwards three message codes to the manager's resume, pause and destroy calls.
 * AlarmReceiver needs no outer instance: it reads an icon, texts and an optional URL from the
 * broadcast extras, then posts a notification that opens that URL or the app's own launcher
 * activity.
 */
package me.gall.verdandi.impl;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.gall.skuld.SNSPlatformManager;
import me.gall.skuld.adapter.FeatureNotSupportException;
import me.gall.skuld.adapter.SNSPlatformAdapter;
import me.gall.verdandi.ISocial;

import org.briviro.core.MessageDispatcher;
import org.briviro.core.Platform;
import org.briviro.core.SystemManager;

public final class Social implements ISocial, MessageDispatcher.MessageListener,
		DialogInterface.OnClickListener {

	private int platformType = 1;

	private List<String> labels = new ArrayList<String>();

	private Map<String, String> extras = new HashMap<String, String>();

	private static final String LOG = "Social";

	private SNSPlatformAdapter platformAdapter;

	// 闹铃对象
	private AlarmManager alarmManager = null;

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Negative and neutral buttons do nothing, so they never trigger the platform setup or a
		// launch.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			try {
				// The platform is set up on first use only
				if (platformAdapter == null) {
					HashMap<String, String> map = new HashMap<String, String>();
					SNSPlatformManager.init(Platform.getActivity(), SystemManager.getAppName(), map);
					platformAdapter = SNSPlatformManager.getAdapter();
					// Because registration happens only here, handleMessage sees no lifecycle
					// codes until the first positive click.
					MessageDispatcher.register(this);
				}
				// If the exception is raised before platformAdapter is assigned, the field stays
				// null and the next positive click retries the whole setup.
				platformAdapter.launch(0);
			} catch (FeatureNotSupportException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Other codes are ignored, and false is returned even for the three codes acted on.
		if (msg.what == 40961) {
			SNSPlatformManager.onResume();
		} else if (msg.what == 40960) {
			SNSPlatformManager.onPause();
		} else if (msg.what == 40968) {
			SNSPlatformManager.onDestroy();
		}
		return false;
	}

	public static class AlarmReceiver extends BroadcastReceiver {

		// 接收到 Alarm 进行处理，生成 Notification
		@Override
		public void onReceive(Context context, Intent intent) {
			NotificationManager nm = (NotificationManager) context
			.getSystemService(Context.NOTIFICATION_SERVICE);
		// 应用图标
		int icon = (Integer) intent.getExtras().get("iconID");
		// The broadcast must carry iconID as an Integer plus title and content. A missing url
		// selects the launcher path below.
		CharSequence title = (CharSequence) intent.getExtras().get("title");
		CharSequence content = (CharSequence) intent.getExtras().get("content");
		String url = (String) intent.getExtras().get("url");
		Notification notification = new Notification();
		notification.icon = icon;

		Intent openIntent = null;
		if (url != null) {
			openIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		} else {
			openIntent = new Intent();
			final PackageManager pm = context.getPackageManager();

			try {
				PackageInfo pinfo = pm.getPackageInfo(context
						.getPackageName(), 0);
				// Looks up launcher activities limited to this package; the first match becomes
				// the component to start.
				final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
				mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				mainIntent.setPackage(pinfo.packageName);

				final List<ResolveInfo> resources = context
						.getPackageManager().queryIntentActivities(
								mainIntent, 0);
				final ResolveInfo info = resources.iterator().next();
				if (info != null) {
					final String packageName = info.activityInfo.packageName;
					final String className = info.activityInfo.name;

					openIntent = new Intent(Intent.ACTION_MAIN);
					openIntent.addCategory(Intent.CATEGORY_LAUNCHER);

					final ComponentName cn = new ComponentName(packageName,
							className);

					openIntent.setComponent(cn);
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}

		// Request code 0 with FLAG_UPDATE_CURRENT makes every alarm update one shared pending
		// intent instead of creating another.
		PendingIntent pOpen = PendingIntent.getActivity(context, 0, openIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		notification = new Notification.Builder(context).setSmallIcon(icon).setContentTitle(title)
				.setContentText(content).setContentIntent(pOpen).build();
		// With the fixed id 1, each alarm replaces the previous notification instead of adding a
		// new one.
		nm.notify(1, notification);
		}
	}
}

package com.rentevo.lib.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

/**
 * Stand-in for the publisher's notification manager: it posts a push message as a notification
 * with the app's custom view, the icon and sound that the intent carries, and opens the app's
 * PushActivity with the message when touched.
 */
public class GvNotificationManager {
	static final String CHANNEL = "push";
	private static final GvNotificationManager instance = new GvNotificationManager();
	private int nextId = 1;

	public static GvNotificationManager shared() {
		return instance;
	}

	public void showNotification(Context context, Intent intent, RemoteViews contentView) {
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Push", NotificationManager.IMPORTANCE_DEFAULT));

		int id = nextId++;
		Intent open = new Intent().setClassName(context, context.getPackageName() + ".PushActivity")
				.putExtras(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		Notification.Builder builder = new Notification.Builder(context, CHANNEL)
				.setSmallIcon(intent.getIntExtra("iconId", android.R.drawable.sym_def_app_icon))
				.setCustomContentView(contentView)
				.setContentIntent(PendingIntent.getActivity(context, id, open,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
				.setAutoCancel(true);
		String sound = intent.getStringExtra("soundUri");
		if ("default".equals(sound))
			builder.setDefaults(Notification.DEFAULT_SOUND);
		else if (sound != null)
			builder.setSound(Uri.parse(sound));
		manager.notify(id, builder.build());
	}
}

/*
 * Schedules local notifications for the Unity game with AlarmManager and shows them when the alarm
 * broadcast arrives. Schedule packs id, title, text, vibrate flag and color into an intent aimed
 * back at this receiver and registers it as a wake-up alarm; onReceive unpacks those extras,
 * creates the channel on newer systems and posts a notification that opens the Unity activity when
 * tapped. Cancel removes a pending alarm and Clear removes shown notifications, and the static
 * methods all depend on UnityPlayer.currentActivity being set.
 */
package com.lanlaren.shared;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.unity3d.player.UnityPlayer;

public class LocalNotificationReceiver extends BroadcastReceiver
{
	/**
	 * Channel id used both when creating the channel and when building each notification.
	 */
	private static final String CHANNELID = "1";
	/**
	 * Extra keys written by Schedule and read back by onReceive; both sides must use the same
	 * strings.
	 */
	private static final String ID = "ID";
	private static final String TITLE = "TITLE";
	private static final String DESCRIPTION = "DESCRIPTION";
	private static final String VIBRATE = "VIBRATE";
	private static final String COLOR = "COLOR";
	private static final int DEFAULT_COLOR = 0xff808080;

	/**
	 * Returns 1 when the app may post notifications and 0 otherwise.
	 */
	public static byte IsNotificationEnabled()
	{
		Activity unityActivity = UnityPlayer.currentActivity;
		Context applicationContext = unityActivity.getApplicationContext();

		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(applicationContext);

		byte	ret = 0;
		if( notificationManager.areNotificationsEnabled() )
		{
			ret = 1;
		}

		return ret;
	}

	/**
	 * The shorter overloads fill in no vibration and DEFAULT_COLOR, then delegate to the
	 * six-argument form.
	 */
	public static void Schedule(int id, String title, String description, int secondsDelay)
	{
		Schedule(id, title, description, secondsDelay, false, DEFAULT_COLOR);
	}

	public static void Schedule(int id, String title, String description, int secondsDelay, boolean vibrate)
	{
		Schedule(id, title, description, secondsDelay, vibrate, DEFAULT_COLOR);
	}

	public static void Schedule(int id, String title, String description, int secondsDelay, boolean vibrate, int color)
	{
		Activity unityActivity = UnityPlayer.currentActivity;
		AlarmManager alarmManager = (AlarmManager)unityActivity.getSystemService(Context.ALARM_SERVICE);

		Intent notificationIntent = new Intent(unityActivity, LocalNotificationReceiver.class);
		notificationIntent.putExtra(ID, id);
		notificationIntent.putExtra(TITLE, title);
		notificationIntent.putExtra(DESCRIPTION, description);
		notificationIntent.putExtra(VIBRATE, vibrate);
		notificationIntent.putExtra(COLOR, color);

		Log.d("PushNotification", "Received:" + "id:" + id + "title:" + title + "vibrate:" + vibrate + "delay:" + secondsDelay);
		// The id doubles as the request code, so scheduling the same id again updates the extras
		// through FLAG_UPDATE_CURRENT, and set with a matching PendingIntent replaces the earlier
		// alarm.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(unityActivity, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// The delay is multiplied as a long, so even a delay above about 2,147,483 seconds stays in
		// the future. For example, 3600 seconds gives 3,600,000 ms added to the current time.
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (secondsDelay * 1000L), pendingIntent);
	}

	public static void Cancel(int id)
	{
		Activity unityActivity = UnityPlayer.currentActivity;

		// android notification
		AlarmManager	alarmManager = (AlarmManager)unityActivity.getSystemService(Context.ALARM_SERVICE);

		Intent notificationIntent = new Intent(unityActivity, LocalNotificationReceiver.class);
		// Intent matching ignores extras, so this bare intent with the same component and request
		// code finds the alarm that Schedule set for this id.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(unityActivity, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		alarmManager.cancel(pendingIntent);
	}

	public static void Clear()
	{
		Activity unityActivity = UnityPlayer.currentActivity;
		Context applicationContext = unityActivity.getApplicationContext();

		NotificationManager notificationManager = (NotificationManager) applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes every notification this app has shown; alarms still pending stay scheduled.
		notificationManager.cancelAll();
	}

	@Override
	public void onReceive(Context context, Intent intent)
	{
		NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

		// Missing extras fall back to id 0, no vibration and DEFAULT_COLOR, while title and text
		// become null.
		int id = intent.getIntExtra(ID, 0);
		String title = intent.getStringExtra(TITLE);
		String description = intent.getStringExtra(DESCRIPTION);
		boolean vibrate = intent.getBooleanExtra(VIBRATE, false);
		int color = intent.getIntExtra(COLOR, DEFAULT_COLOR);

		// クラスの取得
		Class activityClass;
		Resources resources = context.getResources();
		try {
			ClassLoader classLoader = context.getClassLoader();
			// The tap target is loaded by name, so this string must match the Unity activity
			// class; if it cannot be found, no notification is posted.
			activityClass = classLoader.loadClass("com.cydevex.unity.CompassUnityPlayerActivity");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
			return;
		}
		
		// Channels exist from API 26; creating one with an id that already exists does not
		// duplicate it, which lets this run on every broadcast.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel channel = new NotificationChannel(CHANNELID, "Notification", NotificationManager.IMPORTANCE_HIGH);
			channel.enableLights(true);
			channel.setLightColor(DEFAULT_COLOR);
			channel.setShowBadge(true);
			notificationManager.createNotificationChannel(channel);
		}

		// Using id as the request code keeps a separate tap intent per notification id.
		PendingIntent contentIntent = PendingIntent.getActivity(context, id, new Intent(context, activityClass), PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNELID);
		builder.setContentIntent(contentIntent);
		builder.setWhen(System.currentTimeMillis());
		builder.setAutoCancel(true);
		builder.setContentTitle(title);
		builder.setContentText(description);
		// The small icon is looked up by name at runtime; getIdentifier returns 0 when no such
		// drawable exists.
		int resource = resources.getIdentifier("notify_icon_small", "drawable", context.getPackageName());
		builder.setSmallIcon(resource);
		builder.setSound( RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION) );
		// Each pattern is a delay then an on time in milliseconds: 0 and 100 buzz once for 100 ms,
		// while 0 and 0 sets an explicit silent pattern.
		if(vibrate)
		{
			long[] vibrationPattern = { 0, 100 };
			builder.setVibrate( vibrationPattern );
		}
		else
		{
			long[] vibrationPattern = { 0, 0 };
			builder.setVibrate( vibrationPattern );
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			builder.setColor(color);
		}
		Log.d("PushNotification", "Received:" + "id:" + id + "title:" + title + "vibrate:" + vibrate);
		
		// Posting with an id already on screen replaces that notification.
		notificationManager.notify(id, builder.build());
	}
}

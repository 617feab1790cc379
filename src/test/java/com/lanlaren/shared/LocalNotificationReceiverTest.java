/*
 * Robolectric tests for LocalNotificationReceiver's static Schedule, Cancel, Clear and
 * IsNotificationEnabled methods and for its onReceive. Scheduling is observed through the shadow
 * AlarmManager: each alarm's PendingIntent is unwrapped into the saved intent with its ID, TITLE,
 * DESCRIPTION, VIBRATE and COLOR extras. An alarm going off is simulated by calling onReceive
 * directly. The posted notification is then looked up by ID in the shadow NotificationManager.
 */
package com.lanlaren.shared;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.cydevex.unity.CompassUnityPlayerActivity;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationReceiverTest {
    /**
     * The colour the receiver is expected to use when it is given none.
     */
    private static final int GREY = 0xff808080;
    private Activity activity;
    private AlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(CompassUnityPlayerActivity.class).create().get();
        alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Unwraps every scheduled alarm's PendingIntent into the intent it will deliver.
     */
    private List<Intent> scheduled() {
        return shadowOf(alarms).getScheduledAlarms().stream()
                .map(alarm -> shadowOf(alarm.operation).getSavedIntent()).collect(Collectors.toList());
    }

    private ScheduledAlarm alarm(int index) {
        return shadowOf(alarms).getScheduledAlarms().get(index);
    }

    @Test
    public void scheduleSetsWakeupAlarmCarryingTheNotification() {
        // Taken before scheduling, so each measured delay is at least the requested one.
        long before = System.currentTimeMillis();
        // The delay argument is in seconds, as the division by 1000 below shows; the overloads add
        // vibrate, then colour.
        LocalNotificationReceiver.Schedule(1, "Stamina", "Full", 60);
        LocalNotificationReceiver.Schedule(2, "Event", "Starts", 3600, true);
        LocalNotificationReceiver.Schedule(3, "Gacha", "Free", 30 * 24 * 3600, false, 0xff00ff00);

        List<Intent> intents = scheduled();
        assertEquals(3, intents.size());
        for (int i = 0; i < 3; i++) {
            assertEquals(AlarmManager.RTC_WAKEUP, alarm(i).getType());
            assertEquals(LocalNotificationReceiver.class.getName(), intents.get(i).getComponent().getClassName());
        }
        // Alarms may come back in any order, so each intent is found by its ID extra.
        Intent first = intents.stream().filter(intent -> intent.getIntExtra("ID", 0) == 1).findFirst().get();
        assertEquals("Stamina", first.getStringExtra("TITLE"));
        assertEquals("Full", first.getStringExtra("DESCRIPTION"));
        // The shortest overload is expected to default VIBRATE to false and COLOR to grey.
        assertEquals(false, first.getBooleanExtra("VIBRATE", true));
        assertEquals(GREY, first.getIntExtra("COLOR", 0));
        // Whole seconds, sorted so they line up with 60, 3600 and thirty days whatever the alarm
        // order.
        long[] delays = shadowOf(alarms).getScheduledAlarms().stream()
                .mapToLong(alarm -> (alarm.getTriggerAtMs() - before) / 1000).sorted().toArray();
        // Thirty days lies past the int overflow of milliseconds and must still be in the future.
        assertTrue(delays[0] >= 60 && delays[0] <= 61);
        // Each range allows one extra second for the time between taking before and scheduling.
        assertTrue(delays[1] >= 3600 && delays[1] <= 3601);
        // 30 * 24 * 3600 = 2,592,000 s, which is 2,592,000,000 ms, above Integer.MAX_VALUE of
        // 2,147,483,647.
        assertTrue(delays[2] >= 30 * 24 * 3600 && delays[2] <= 30 * 24 * 3600 + 1);
        Intent third = intents.stream().filter(intent -> intent.getIntExtra("ID", 0) == 3).findFirst().get();
        assertEquals(0xff00ff00, third.getIntExtra("COLOR", 0));
    }

    @Test
    public void rescheduleReplacesAndCancelRemovesOnlyThatId() {
        LocalNotificationReceiver.Schedule(1, "Old", "Old", 60);
        // Scheduling ID 1 again replaces its first alarm, so two IDs leave two alarms.
        LocalNotificationReceiver.Schedule(1, "New", "New", 120, true);
        LocalNotificationReceiver.Schedule(2, "Other", "Other", 60);
        assertEquals(2, scheduled().size());

        // Cancel removes only ID 1's alarm; ID 2 stays scheduled.
        LocalNotificationReceiver.Cancel(1);

        List<Intent> left = scheduled();
        assertEquals(1, left.size());
        assertEquals(2, left.get(0).getIntExtra("ID", 0));
    }

    @Test
    public void firedAlarmPostsNotificationOpeningTheGame() {
        LocalNotificationReceiver.Schedule(5, "Stamina", "Full", 60, true, 0xff0000ff);
        // Calling onReceive with the scheduled intent simulates the alarm going off.
        new LocalNotificationReceiver().onReceive(activity, scheduled().get(0));

        Notification notification = shadowOf(notifications).getNotification(5);
        // Notifications are posted to the channel with ID 1.
        assertEquals("1", notification.getChannelId());
        assertEquals("Stamina", shadowOf(notification).getContentTitle());
        assertEquals("Full", shadowOf(notification).getContentText());
        assertEquals(0x7f06009f, notification.getSmallIcon().getResId());
        assertEquals(0xff0000ff, notification.color);
        // The content intent must open CompassUnityPlayerActivity when the notification is tapped.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(CompassUnityPlayerActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void intentWithoutColourFallsBackToGrey() {
        // The intent has no COLOR extra at all, so the receiver's fallback colour is what gets
        // checked.
        Intent intent = new Intent().putExtra("ID", 6).putExtra("TITLE", "t").putExtra("DESCRIPTION", "d");
        new LocalNotificationReceiver().onReceive(activity, intent);

        Notification notification = shadowOf(notifications).getNotification(6);
        assertEquals(GREY, notification.color);
    }

    @Test
    public void enabledFlagAndClear() {
        // Enabled is reported as the int 1, not a boolean.
        assertEquals(1, LocalNotificationReceiver.IsNotificationEnabled());
        // An intent with only an ID is delivered first, so Clear has something to remove.
        new LocalNotificationReceiver().onReceive(activity, new Intent().putExtra("ID", 7));
        LocalNotificationReceiver.Clear();
        assertEquals(0, shadowOf(notifications).size());

        // Turning notifications off in the shadow makes IsNotificationEnabled return 0.
        shadowOf(notifications).setNotificationsEnabled(false);
        assertEquals(0, LocalNotificationReceiver.IsNotificationEnabled());
    }
}

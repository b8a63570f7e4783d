/*
 * Checks the game's local notifications from end to end: SendNotification on UnityPlayerActivity
 * schedules an RTC_WAKEUP alarm, and firing that alarm makes AlarmReceiver post notification 1250
 * with the given text, the notification icon and auto-cancel, and tapping it opens
 * UnityPlayerActivity. CancelNotification is matched by the id that was passed when the
 * notification was scheduled. A broadcast that carries no extras gives an error toast instead of a
 * notification.
 */
package com.Evvovik.Surgery.Games.Hospital.Care;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

/** Local notifications, scheduled by the game and posted by AlarmReceiver. */
@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
    /**
     * JUnit creates a new test instance for each test method, so each test gets a freshly set-up
     * activity and its own system services, and the shadows record only what that activity
     * schedules or posts.
     */
    private final UnityPlayerActivity activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
    private final AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
    private final NotificationManager notifications =
            (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);

    @Test
    public void firedAlarmPostsNotificationThatOpensTheGame() {
        // The time is taken before the call so the trigger time can be bounded on both sides. "60"
        // must become 60000 ms: if before is 1000 and the call ends at 1004, the trigger must fall
        // in 61000..61004.
        long before = System.currentTimeMillis();
        activity.SendNotification("60", "Your patient is waiting", 7);

        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertTrue(alarm.triggerAtTime >= before + 60000 && alarm.triggerAtTime <= System.currentTimeMillis() + 60000);

        // fireAlarm sends the alarm's PendingIntent. Idling the main looper delivers that
        // broadcast to the receiver before the notification is looked up.
        shadowOf(alarms).fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();

        Notification notification = shadowOf(notifications).getNotification(1250);
        assertEquals("Your patient is waiting", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Only a non-empty title is required here; its exact text is not fixed by this test.
        assertFalse(notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString().isEmpty());
        assertEquals(R.drawable.notification_icon, notification.getSmallIcon().getResId());
        assertNotEquals(0, notification.flags & Notification.FLAG_AUTO_CANCEL);
        // The saved intent behind the tap must name UnityPlayerActivity as its component, so
        // tapping the notification brings the game back.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(UnityPlayerActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void cancelWithTheSameIdRemovesOnlyThatAlarm() {
        // Ids 7 and 8 are given as the third argument. After cancelling 7, one alarm must remain,
        // and its intent must still carry "second" under "alarm_message", so the cancel only
        // matches the alarm scheduled with the same id.
        activity.SendNotification("60", "first", 7);
        activity.SendNotification("120", "second", 8);
        activity.CancelNotification(7);

        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertEquals("second", shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation)
                .getSavedIntent().getStringExtra("alarm_message"));
    }

    @Test
    public void broadcastWithoutExtrasShowsErrorToastAndNoNotification() {
        // The receiver is called directly with an empty Intent, without a broadcast, so onReceive
        // runs with every extra missing.
        new AlarmReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("There was an error"));
        assertEquals(0, shadowOf(notifications).size());
    }
}

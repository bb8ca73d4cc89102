/*
 * Sends incoming push messages through the receive broadcast and GCMIntentService. It checks three
 * results: whether the message is stored, the unread count of chat "c-1", and what the user sees.
 * In the background that is notification 3584; on top of the settings screen it is a banner.
 * @Before saves user id "900" and adds a chat row for "c-1" with sender "5", the same ids each
 * push carries, so the unread count has a row to live in. Helpers switch the top task, send a
 * push, read the unread count and count stored rows per message id; a last test checks that
 * notification history keeps ten lines.
 */
package com.selvedex.secretchat;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.TextView;

import com.example.Utils.Utils;
import com.example.adapter.DBAdapter;
import com.example.gcm.GCMIntentService;
import com.example.gcm.MyGCMBroadcastReceiver;
import com.example.notification.CustomNotification;
import com.example.notification.NotificationPreference;
import com.example.object.NotificationInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    Context app = RuntimeEnvironment.getApplication();
    NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Sender picture used by push; one test swaps it per round.
     */
    String picture = "drawable://" + R.drawable.profile;

    @Before
    public void signedInWithAChat() {
        Utils.saveToUserDefaults(app, "param_valid_userid", "900");
        DBAdapter dba = new DBAdapter(app).open();
        dba.addChatUserList("", "", "", "c-1", "0", "1", "5", "900", "", "Anna", "", "", "", "", "", "0");
        dba.close();
    }

    private void appOnTop(String packageName) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, "Top");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /**
     * Each push gets a fresh message id, returned for stored(); the broadcast carries the app's
     * package as category, and the receiver must start GCMIntentService, which is then run on the
     * test thread.
     */
    private String push(String mType, String text) throws Exception {
        String messageId = UUID.randomUUID().toString();
        JSONObject alert = new JSONObject().put("name", "Anna").put("message", text).put("message_type", "0")
                .put("chat_id", "c-1").put("profile_pic", picture).put("s_id", "5")
                .put("m_type", mType).put("localtime", "" + System.currentTimeMillis()).put("message_id", messageId);
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("alert", alert.toString()));
        // peek leaves the intent queued for the get on the next line.
        Jobs.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService() != null);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GCMIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(GCMIntentService.class, started).handleIntent();
        return messageId;
    }

    private String unread() {
        DBAdapter dba = new DBAdapter(app).open();
        Cursor c = dba.getChatUserListUnique("c-1");
        // The value the tests check as the unread count is read from column 5 of the c-1 row.
        String count = c.getString(5);
        c.close();
        dba.close();
        return count;
    }

    /**
     * 1 when the message was saved, 0 when it was not.
     */
    private int stored(String messageId) {
        DBAdapter dba = new DBAdapter(app).open();
        Cursor c = dba.getChatListUnique(messageId);
        int count = c.getCount();
        c.close();
        dba.close();
        return count;
    }

    @Test
    public void chatInTheBackgroundIsStoredCountedAndNotified() throws Exception {
        appOnTop("com.android.launcher");
        String first = push("personal_chat", "hello");
        assertEquals(1, stored(first));
        assertEquals("1", unread());
        Jobs.await(() -> shadowOf(notifications).getNotification(3584) != null);
        Notification single = shadowOf(notifications).getNotification(3584);
        // A single unread message uses the custom layout.
        assertEquals(R.layout.activity_notification_layout, single.contentView.getLayoutId());

        // The second push for the same chat replaces notification 3584 with an inbox style: lines
        // as "name @message", newest first, and a summary of the count.
        push("personal_chat", "again");
        assertEquals("2", unread());
        Notification inbox = shadowOf(notifications).getNotification(3584);
        CharSequence[] lines = inbox.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        assertEquals("Anna @again", lines[0].toString());
        assertEquals("Anna @hello", lines[1].toString());
        assertEquals("There are 2 messages unread", inbox.extras.getCharSequence(Notification.EXTRA_SUMMARY_TEXT).toString());
    }

    @Test
    public void aSenderWhosePictureCannotBeLoadedOrIsEmptyIsStillNotified() throws Exception {
        appOnTop("com.android.launcher");
        // One picture that cannot be fetched and one empty; both must still end in a notification.
        for (String none : new String[]{"http://api.example/chat/uploads/profile/missing", ""}) {
            picture = none;
            push("personal_chat", "hello");
            Jobs.await(() -> shadowOf(notifications).getNotification(3584) != null);
            // Clearing notifications and resetting the unread count to "0" keeps the next round's
            // wait from passing on the previous round's notification.
            notifications.cancelAll();
            DBAdapter dba = new DBAdapter(app).open();
            dba.updateChatUserList("0", "c-1");
            dba.close();
        }
    }

    @Test
    public void switchedOffIsStoredButNotNotifiedAndMakeNotiIsNotStored() throws Exception {
        appOnTop("com.android.launcher");
        // "1" is the switched-off value the settings switch saves.
        Utils.saveToUserDefaults(app, "valid_notification", "1");
        String messageId = push("personal_chat", "quiet");
        assertEquals(1, stored(messageId));
        assertEquals("1", unread());
        assertNull(shadowOf(notifications).getNotification(3584));

        Utils.saveToUserDefaults(app, "valid_notification", "");
        // With notifications back on, a MAKE_NOTI push is neither stored nor counted: unread stays
        // "1".
        String notice = push("MAKE_NOTI", "news");
        assertEquals(0, stored(notice));
        assertEquals("1", unread());
    }

    @Test
    public void onTopTheSettingsScreenShowsABannerAndStoresTheMessage() throws Exception {
        appOnTop(app.getPackageName());
        SettingActivity settings = Robolectric.setupActivity(SettingActivity.class);
        // "%20" in the text must be decoded, so the banner reads "see you".
        String messageId = push("personal_chat", "see%20you");
        // The banner views exist only once the push has been handled on screen.
        Jobs.await(() -> settings.findViewById(R.id.tvTitle) != null);
        assertEquals("Anna", ((TextView) settings.findViewById(R.id.tvTitle)).getText().toString());
        assertEquals("see you", ((TextView) settings.findViewById(R.id.tvMessage)).getText().toString());
        assertEquals(1, stored(messageId));
        assertEquals("1", unread());
        assertNull(shadowOf(notifications).getNotification(3584));
        settings.findViewById(R.id.ivcancel).performClick();
        // Cancel removes the banner from the layout.
        assertNull(settings.findViewById(R.id.tvTitle));
    }

    @Test
    public void historyKeepsTheTenNewestLines() {
        NotificationInfo info = new NotificationInfo();
        info.Sid = "5";
        info.Name = "Anna";
        for (int i = 1; i <= 11; i++) {
            info.Message = "m" + i + ":x";
            // Eleven messages "m1:x" to "m11:x" from sender "5"; history keeps the newest ten,
            // oldest first, as "sid:name:message", so "m1" is dropped and "m2" leads.
            new CustomNotification(app, info).SetStylse(i);
        }
        ArrayList<String> lines = new NotificationPreference(app).GetNotificationData();
        assertEquals(10, lines.size());
        assertEquals("5:Anna:m2:x", lines.get(0));
        assertEquals("5:Anna:m11:x", lines.get(9));
        // Removing by sender id "5" clears all of that sender's lines.
        new NotificationPreference(app).RemoveNotiFication("5");
        assertTrue(new NotificationPreference(app).GetNotificationData().isEmpty());
    }
}

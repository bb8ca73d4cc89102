package com.selvedex.secretchat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.Utils.Utils;
import com.example.adapter.DBAdapter;
import com.example.notification.NotificationPreference;
import com.example.object.ChatInboxData;
import com.example.service.AddMessageReceiver;
import com.example.service.ChatDataInsertReceiver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Set;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatInboxActivityTest {

    Context app = RuntimeEnvironment.getApplication();

    private Intent chatWith(JSONObject other, String chatId) throws Exception {
        return new Intent(app, ChatInboxActivity.class).putExtra("other_user_id", other.getString("user_id"))
                .putExtra("username", other.getString("display_name")).putExtra("profile", "")
                .putExtra("chat_id", chatId).putExtra("location", "").putExtra("age", "").putExtra("gender", "");
    }

    /** is_api and is_updated of the ChatInbox row holding this text. */
    private String flags(String text) {
        DBAdapter dba = new DBAdapter(app).open();
        String found = null;
        for (String[] pair : new String[][]{{"0", "0"}, {"0", "1"}, {"1", "0"}, {"1", "1"}}) {
            Cursor c = dba.getChatListToUpdate(pair[1], pair[0]);
            for (boolean more = c.getCount() > 0; more; more = c.moveToNext()) {
                if (text.equals(c.getString(6))) {
                    found = c.getString(0) + c.getString(1);
                }
            }
            c.close();
        }
        dba.close();
        return found;
    }

    @Test
    public void sentMessageReachesTheOtherUserAndTheReplyIsFetched() throws Exception {
        JSONObject me = Jobs.signIn(Jobs.newEmail(), "pw");
        JSONObject dev = Jobs.post("login", "email", "dev@example.com", "password", "dev-pass");
        ActivityController<ChatInboxActivity> controller = Robolectric.buildActivity(ChatInboxActivity.class, chatWith(dev, "")).setup();
        ChatInboxActivity activity = controller.get();
        String text = "don't wait " + UUID.randomUUID();
        ((EditText) activity.findViewById(R.id.etMessage)).setText(text);
        activity.findViewById(R.id.btnSend).performClick();
        // Stored unsent, shown at once, and handed to AddMessageReceiver.
        ListView list = (ListView) activity.findViewById(R.id.listChat);
        assertEquals(1, list.getCount());
        assertEquals(AddMessageReceiver.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getComponent().getClassName());
        assertEquals("00", flags(text.replace("'", "^")));

        new AddMessageReceiver().onReceive(app, new Intent(app, AddMessageReceiver.class));
        Jobs.await(() -> "10".equals(flags(text.replace("'", "^"))));
        JSONArray devMessages = Jobs.post("list_all_chat_messages", Jobs.creds(dev)).getJSONArray("info");
        JSONObject last = devMessages.getJSONObject(devMessages.length() - 1);
        // The app keeps and sends an apostrophe as "^", and shows it back as "'".
        assertEquals(text.replace("'", "^"), last.getString("message"));
        assertEquals(me.getString("user_id"), last.getString("message_by"));

        Jobs.chat(dev, me.getString("user_id"), "reply");
        // The receiver fetches on a thread of its own; the table is read once that thread is done.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        new ChatDataInsertReceiver().onReceive(app, new Intent(app, ChatDataInsertReceiver.class));
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
                thread.join(15000);
            }
        }
        assertEquals("11", flags("reply"));
        assertEquals("11", flags(text.replace("'", "^")));
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(15));
        assertEquals(2, list.getCount());
        assertEquals(text, ((ChatInboxData) list.getItemAtPosition(0)).message.replace("^", "'"));
        assertEquals("reply", ((ChatInboxData) list.getItemAtPosition(1)).message);
        TextView shown = (TextView) list.getAdapter().getView(0, null, list);
        assertEquals(text, shown.getText().toString());

        activity.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void uploadStaysGuardedUntilAnsweredAndARowWithoutAPathIsSent() throws Exception {
        JSONObject me = Jobs.signIn(Jobs.newEmail(), "pw");
        JSONObject dev = Jobs.post("login", "email", "dev@example.com", "password", "dev-pass");
        DBAdapter dba = new DBAdapter(app).open();
        dba.addMessage("0", "0", "", dev.getString("user_id"), me.getString("user_id"), "no path", null, "0",
                UUID.randomUUID().toString(), "", "", "" + System.currentTimeMillis(), "", "", "", "", "");
        dba.close();
        new AddMessageReceiver().onReceive(app, new Intent(app, AddMessageReceiver.class));
        // While the post is unanswered a second broadcast sends nothing again.
        assertEquals("1", Utils.getFromUserDefaults(app, "is_api_call"));
        Jobs.await(() -> "10".equals(flags("no path")));
        assertEquals("", Utils.getFromUserDefaults(app, "is_api_call"));
    }

    @Test
    public void trimmingAConversationKeepsItsNewest97() {
        DBAdapter dba = new DBAdapter(app).open();
        for (int i = 0; i < 100; i++) {
            dba.addMessage("1", "1", "", i % 2 == 0 ? "5" : "9", i % 2 == 0 ? "9" : "5", "m" + i, "", "0", "id" + i,
                    "", "", "" + i, "", "", "", "", "");
        }
        dba.addMessage("1", "1", "", "5", "7", "other", "", "0", "id-x", "", "", "0", "", "", "", "", "");
        dba.deleteprevdata("5", "9");
        Cursor c = dba.getChatList("5", "9");
        assertEquals(97, c.getCount());
        assertEquals("m3", c.getString(6));
        c.close();
        c = dba.getChatList("5", "7");
        assertEquals(1, c.getCount());
        c.close();
        dba.close();
    }

    @Test
    public void openingReadsTheChatAndEmptyTextIsRefused() throws Exception {
        JSONObject me = Jobs.signIn(Jobs.newEmail(), "pw");
        JSONObject anna = Jobs.post("login", "email", "anna@example.com", "password", "anna-pass");
        DBAdapter dba = new DBAdapter(app).open();
        dba.addChatUserList("", "", "", "c-9", "4", "1", anna.getString("user_id"), me.getString("user_id"),
                "", "Anna Berg", "", "", "", "", "hi", "0");
        dba.close();
        NotificationPreference preference = new NotificationPreference(app);
        preference.SaveNotification(new ArrayList<>(Arrays.asList(anna.getString("user_id") + ":Anna:hi", "77:Bob:yo")));

        ChatInboxActivity activity = Robolectric.buildActivity(ChatInboxActivity.class, chatWith(anna, "c-9")).setup().get();
        dba = new DBAdapter(app).open();
        Cursor c = dba.getChatUserListUnique("c-9");
        assertEquals("0", c.getString(5));
        c.close();
        dba.close();
        assertEquals(Arrays.asList("77:Bob:yo"), preference.GetNotificationData());

        activity.findViewById(R.id.btnSend).performClick();
        assertEquals("Please Enter Message", ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
    }
}

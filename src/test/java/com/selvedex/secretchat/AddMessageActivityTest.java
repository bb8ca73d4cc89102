package com.selvedex.secretchat;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.EditText;

import com.example.adapter.DBAdapter;
import com.example.service.AddGroupMessageReceiver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AddMessageActivityTest {

    Context app = RuntimeEnvironment.getApplication();

    private String isApiOf(String text) {
        DBAdapter dba = new DBAdapter(app).open();
        Cursor c = dba.getMessageList();
        String isApi = null;
        for (boolean more = c.getCount() > 0; more; more = c.moveToNext()) {
            if (c.getString(4).equals(text)) {
                isApi = c.getString(9);
            }
        }
        c.close();
        dba.close();
        return isApi;
    }

    @Test
    public void postedMessageIsStoredThenSentAndMarked() throws Exception {
        JSONObject me = Jobs.signIn(Jobs.newEmail(), "pw");
        String text = "hello all " + UUID.randomUUID();
        AddMessageActivity activity = Robolectric.setupActivity(AddMessageActivity.class);
        ((EditText) activity.findViewById(R.id.etMessage)).setText(text);
        activity.findViewById(R.id.tvAdd).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("0", isApiOf(text));

        new AddGroupMessageReceiver().onReceive(app, new Intent(app, AddGroupMessageReceiver.class));
        Jobs.await(() -> "1".equals(isApiOf(text)));
        JSONArray wall = Jobs.post("group_massage_list", Jobs.creds(me)).getJSONArray("group_massage_list");
        assertEquals(text, wall.getJSONObject(0).getString("g_massage"));
        assertEquals(me.getString("user_id"), wall.getJSONObject(0).getString("user_id"));
    }

    @Test
    public void emptyMessageIsRefused() throws Exception {
        Jobs.signIn(Jobs.newEmail(), "pw");
        AddMessageActivity activity = Robolectric.setupActivity(AddMessageActivity.class);
        activity.findViewById(R.id.tvAdd).performClick();
        assertEquals("Please Enter Message", ShadowToast.getTextOfLatestToast());
        assertEquals(false, activity.isFinishing());
    }
}

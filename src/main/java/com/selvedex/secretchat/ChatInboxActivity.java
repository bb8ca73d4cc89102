/*
 * Reads the chat partner and chat id from the launching intent and the own user id from
 * preferences, marks the chat read, then shows its locally stored messages. While in the
 * foreground it reloads the list at once, every 15 seconds and on each local "UnreadCount"
 * broadcast; onPause stops both sources. Sending writes the message to the local table and
 * broadcasts to AddMessageReceiver straight away.
 */
package com.selvedex.secretchat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.Utils.Utils;
import com.example.adapter.DBAdapter;
import com.example.notification.NotificationPreference;
import com.example.object.ChatInboxData;
import com.example.service.AddMessageReceiver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.UUID;

/**
 * One-to-one chat with other_user_id: the stored conversation, oldest first, and a message box.
 */
public class ChatInboxActivity extends ActionBarActivity {

    /**
     * Extras of the launching intent; myId comes from preferences and is "" when no user id is
     * stored.
     */
    String other_user_id, profile, username, chat_id, location, age, gender, myId;
    long last_update;
    Toolbar toolbar;
    ListView listChat;
    EditText etMessage;
    ArrayAdapter<ChatInboxData> chatAdapter;
    DBAdapter dba;
    /**
     * Created on the main thread, so reload runs there too.
     */
    private final Handler handler = new Handler();
    private final Runnable reload = new Runnable() {
        @Override
        public void run() {
            loadChat();
            // Reposts itself, so one post from onResume starts a loop that runs until onPause
            // removes it.
            handler.postDelayed(this, 15000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chatinbox);
        Bundle bundle = getIntent().getExtras();
        other_user_id = bundle.getString("other_user_id");
        profile = bundle.getString("profile");
        username = bundle.getString("username");
        // chat_id alone has a default; other missing string extras stay null.
        chat_id = bundle.getString("chat_id", "");
        location = bundle.getString("location");
        age = bundle.getString("age");
        gender = bundle.getString("gender");
        // getLong gives 0 when the extra is absent.
        last_update = bundle.getLong("last_update");
        myId = Utils.getFromUserDefaults(this, "param_valid_userid");

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(String.valueOf(username).replace("^", "'"));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        listChat = (ListView) findViewById(R.id.listChat);
        etMessage = (EditText) findViewById(R.id.etMessage);
        chatAdapter = new ArrayAdapter<ChatInboxData>(this, android.R.layout.simple_list_item_1) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tv = (TextView) super.getView(position, convertView, parent);
                ChatInboxData data = getItem(position);
                // Rows sent by this user are right-aligned on a light green background, others
                // left-aligned on white; the view is recycled, so both properties are set on every
                // call.
                boolean mine = myId.equals(data.message_by);
                // Stored apostrophes are "^", as sendMessage writes them; this turns them back.
                tv.setText(String.valueOf(data.message).replace("^", "'"));
                tv.setGravity(mine ? Gravity.END : Gravity.START);
                tv.setBackgroundColor(mine ? Color.rgb(220, 248, 198) : Color.WHITE);
                return tv;
            }
        };
        listChat.setAdapter(chatAdapter);

        findViewById(R.id.btnSend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessage(etMessage.getText().toString().trim());
            }
        });

        // Opening the chat reads it: no unread count, no notification lines of this user.
        dba = new DBAdapter(this);
        dba.open();
        dba.updateChatUserList("0", chat_id);
        dba.close();
        new NotificationPreference(this).RemoveNotiFication(other_user_id);
    }

    public void loadChat() {
        ArrayList<ChatInboxData> rows = new ArrayList<ChatInboxData>();
        dba = new DBAdapter(this);
        dba.open();
        Cursor c = dba.getChatList(myId, other_user_id);
        if (c.getCount() > 0) {
            do {
                ChatInboxData data = new ChatInboxData();
                data.message_to = c.getString(4);
                data.message_by = c.getString(5);
                data.message = c.getString(6);
                data.message_image = c.getString(7);
                data.message_type = c.getString(8);
                data.localtime = Long.parseLong(c.getString(12));
                rows.add(data);
            } while (c.moveToNext());
        }
        c.close();
        dba.close();
        // Oldest first; the sort is stable, so rows with equal localtime keep the cursor's order.
        Collections.sort(rows, new Comparator<ChatInboxData>() {
            @Override
            public int compare(ChatInboxData a, ChatInboxData b) {
                return Long.compare(a.localtime, b.localtime);
            }
        });
        chatAdapter.clear();
        chatAdapter.addAll(rows);
        // Scrolls to the newest message at the bottom.
        listChat.setSelection(rows.size() - 1);
    }

    // The row waits with is_api "0" until AddMessageReceiver has posted it.
    public void sendMessage(String message) {
        // The caller trims first, so whitespace-only input also hits this toast.
        if (message.equals("")) {
            Toast.makeText(this, "Please Enter Message", Toast.LENGTH_SHORT).show();
            return;
        }
        dba = new DBAdapter(this);
        dba.open();
        // Apostrophes become "^" before storage, and the row gets a random UUID and the current
        // time in milliseconds.
        dba.addMessage("0", "0", "", other_user_id, myId, message.replaceAll("'", "^"), "", "0",
                UUID.randomUUID().toString(), chat_id, "", String.valueOf(System.currentTimeMillis()), "", "", "", "", "");
        dba.close();
        // Triggers AddMessageReceiver at once, independent of any alarm Utils may have set for it.
        sendBroadcast(new Intent(this, AddMessageReceiver.class));
        etMessage.setText("");
        // Reload so the new row shows without waiting for the next 15-second pass.
        loadChat();
    }

    private BroadcastReceiver mUnreadCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadChat();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Registration and the reload loop are paired with onPause, so neither runs while the
        // screen is hidden.
        LocalBroadcastManager.getInstance(this).registerReceiver(mUnreadCountReceiver, new IntentFilter("UnreadCount"));
        handler.post(reload);
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mUnreadCountReceiver);
        handler.removeCallbacks(reload);
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Returns RESULT_OK to the starting activity whether back comes from the key or the
        // toolbar arrow.
        setResult(RESULT_OK);
        finish();
    }
}

/*
 * Shows the group messages tab as an observable list filled from the local database when the view
 * is created, and refilled whenever the static handler receives a new list. The adapter sits in a
 * static field so that handler, which has no fragment instance, can reach the adapter of the
 * latest view.
 */
package com.example.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.adapter.DBAdapter;
import com.example.adapter.MessageListAdapter;
import com.example.object.MessageData;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.selvedex.secretchat.R;

import java.util.ArrayList;

/**
 * The group messages tab: the rows of the local MessageList table, replaced by what
 * UpdateMsgChatDataService sends to message_handler (what 58).
 */
public class MessageFragment extends Fragment {

    /**
     * Replaced each time init runs; null until the first view exists.
     */
    public static MessageListAdapter messageListAdapter;
    ObservableListView listMessage;
    DBAdapter dba;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        init(view);
        return view;
    }

    public void init(View view) {
        Activity parentActivity = getActivity();
        listMessage = (ObservableListView) view.findViewById(R.id.listMessage);
        listMessage.addHeaderView(LayoutInflater.from(parentActivity).inflate(R.layout.padding, null));
        messageListAdapter = new MessageListAdapter(parentActivity);
        listMessage.setAdapter(messageListAdapter);
        // Scroll callbacks are wired only when the host activity implements them, and that
        // activity must then contain a view with id root.
        if (parentActivity instanceof ObservableScrollViewCallbacks) {
            listMessage.setTouchInterceptionViewGroup((ViewGroup) parentActivity.findViewById(R.id.root));
            listMessage.setScrollViewCallbacks((ObservableScrollViewCallbacks) parentActivity);
        }
        // Loads synchronously on the main thread during view creation.
        groupMessageFromDb();
    }

    public void groupMessageFromDb() {
        ArrayList<MessageData> messageDatas = new ArrayList<MessageData>();
        dba = new DBAdapter(getActivity());
        dba.open();
        Cursor c = dba.getMessageList();
        // An empty cursor skips the loop, leaving an empty list that clears the adapter.
        if (c.moveToFirst()) {
            do {
                MessageData messageData = new MessageData();
                // Columns 0 and 6 must hold numeric text, or parseLong throws; columns 1 and 9 are
                // not read.
                messageData.last_update = Long.parseLong(c.getString(0));
                messageData.GroupId = c.getString(2);
                messageData.setuserid(c.getString(3));
                messageData.Message = c.getString(4);
                messageData.MessageImage = c.getString(5);
                messageData.MessageTime = Long.parseLong(c.getString(6));
                messageData.Username = c.getString(7);
                messageData.ProfilePic = c.getString(8);
                messageData.Gender = c.getString(10);
                messageData.Age = c.getString(11);
                messageData.Location = c.getString(12);
                messageData.g_random_id = c.getString(13);
                messageDatas.add(messageData);
            } while (c.moveToNext());
        }
        c.close();
        dba.close();
        messageListAdapter.addAll(messageDatas);
    }

    @SuppressWarnings("unchecked")
    public static Handler message_handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Other what values are ignored, as is a message arriving before any view created the
            // adapter; obj must be an ArrayList of MessageData or the cast fails.
            if (msg.what == 58 && messageListAdapter != null) {
                messageListAdapter.addAll((ArrayList<MessageData>) msg.obj);
            }
        }
    };
}

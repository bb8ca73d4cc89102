/*
 * Shows the user's chat list in an observable list view, filled from the local database. The
 * server path posts the user id and token, merges each returned chat into the local chat table,
 * then reloads the list from that table. chatDatas, chatListAdapter, client and chat_handler are
 * static, so all instances share them, and chat_handler can replace the list from a posted
 * message. Tapping a row opens ChatInboxActivity with request code 33, and a successful return
 * reloads from the database. init must run before buttonClick, because the click listener is
 * attached to the list that init finds.
 */
package com.example.fragment;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.example.Utils.ConnectionDetector;
import com.example.Utils.Utils;
import com.example.adapter.ChatListAdapter;
import com.example.adapter.DBAdapter;
import com.example.object.ChatData;
import com.example.object.ChatListUserInfo;
import com.github.ksoichiro.android.observablescrollview.ObservableListView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollUtils;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.selvedex.secretchat.ChatInboxActivity;
import com.selvedex.secretchat.R;

import java.util.ArrayList;

import org.apache.http.Header;

public class ChatFragment extends Fragment {

    /**
     * Reassigned on every load and indexed by the click listener, so it must hold the same items,
     * in the same order, as the adapter was last given.
     */
    public static ArrayList<ChatData> chatDatas = new ArrayList<>();
    /**
     * Re-created in every init, so chat_handler updates whichever adapter was created last.
     */
    public static ChatListAdapter chatListAdapter;
    ObservableListView listChat;
    Boolean isInternetPresent = false;
    DBAdapter dba;
    ConnectionDetector cd;
    ChatListUserInfo chatListUserInfo;
    public static AsyncHttpClient client;
    /**
     * The pager adapter puts this key, with value 1, into the arguments of the page it creates at
     * position 1.
     */
    public static final String ARG_INITIAL_POSITION = "ARG_INITIAL_POSITION";


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        init(view);
        buttonClick();
        return view;
    }

    public void init(View view) {
        dba = new DBAdapter(getActivity());
        cd = new ConnectionDetector(getActivity());
        // Connection state is read once, when the view is created.
        isInternetPresent = cd.isConnectingToInternet();
        final Activity parentActivity = getActivity();
        listChat = (ObservableListView) view.findViewById(R.id.listMessage);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The padding header sits before all chat rows and shifts their list positions by one.
        View theInflatedView = inflater.inflate(R.layout.padding, null);
        listChat.addHeaderView(theInflatedView);
        chatListAdapter = new ChatListAdapter(getActivity());
        listChat.setAdapter(chatListAdapter);
        // Scroll restoring and the activity's scroll callbacks are wired only when the hosting
        // activity implements ObservableScrollViewCallbacks.
        if (parentActivity instanceof ObservableScrollViewCallbacks) {
            // Scroll to the specified position after layout
            Bundle args = getArguments();
            if (args != null && args.containsKey(ARG_INITIAL_POSITION)) {
                // With the header at position 0, a value of 1 from the pager selects the first
                // chat row.
                final int initialPosition = args.getInt(ARG_INITIAL_POSITION, 0);
                ScrollUtils.addOnGlobalLayoutListener(listChat, new Runnable() {
                    @Override
                    public void run() {
                        listChat.setSelection(initialPosition);
                    }
                });
            }
            // TouchInterceptionViewGroup should be a parent view other than ViewPager.
            listChat.setTouchInterceptionViewGroup((ViewGroup) parentActivity.findViewById(R.id.root));

            listChat.setScrollViewCallbacks((ObservableScrollViewCallbacks) parentActivity);
        }


        // Both branches read only the local database, so the connection state does not change what
        // is loaded here.
        if (isInternetPresent) {
            getChatUserList();
        } else {
            getChatUserList();
        }

    }

    public void buttonClick() {
        listChat.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has one header view before the chat items
                int index = position - 1;
                System.out.println("Size--->" + chatDatas.size() + "=====" + index);
                // Tapping the header gives position 0, index -1, and is ignored.
                if (index < 0) {
                    return;
                }
                Intent intent = new Intent(getActivity(), ChatInboxActivity.class);
                String other_user_id;
                // The other party is whoever is not the current user: for a chat created by "5" to
                // "9", user "5" gets "9" and user "9" gets "5".
                if (chatDatas.get(index).chat_created_by.equals(Utils.getFromUserDefaults(getActivity(), "param_valid_userid"))) {
                    other_user_id = chatDatas.get(index).chat_created_to;
                } else {
                    other_user_id = chatDatas.get(index).chat_created_by;
                }
                intent.putExtra("other_user_id", other_user_id);
                intent.putExtra("profile", chatDatas.get(index).profilepic);
                intent.putExtra("username", chatDatas.get(index).username);
                intent.putExtra("chat_id", chatDatas.get(index).chat_id);
                intent.putExtra("location", chatDatas.get(index).location);
                intent.putExtra("age", chatDatas.get(index).age);
                intent.putExtra("gender", chatDatas.get(index).gender);
                intent.putExtra("last_update", chatDatas.get(index).last_update);
                // Request code 33 is matched in onActivityResult to reload the list.
                startActivityForResult(intent, 33);
            }
        });
    }

    public void getChatUserList() {
        try {
            // A fresh list is built on each call, replacing the static reference rather than
            // changing the old list.
            chatDatas = new ArrayList<>();
            dba = new DBAdapter(getActivity());
            dba.open();
            Cursor c = dba.getChatUserList();
            // Columns are read by index, so this mapping must follow the column order of
            // getChatUserList; the unread count, local time and last update are parsed as numbers,
            // and a non-numeric value ends the load in the catch.
            if (c.getCount() > 0) {
                if (c.moveToFirst()) {
                    do {
                        ChatData chatData = new ChatData();
                        chatData.location = c.getString(0);
                        chatData.age = c.getString(1);
                        chatData.gender = c.getString(2);
                        chatData.chat_id = c.getString(4);
                        chatData.username = c.getString(10);
                        chatData.profilepic = c.getString(14);
                        chatData.unreadcount = Integer.parseInt(c.getString(5));
                        chatData.localtime = Long.parseLong(c.getString(6));
                        chatData.lastmsg = c.getString(15);
                        chatData.chat_created_by = c.getString(7);
                        chatData.chat_created_to = c.getString(8);
                        chatData.last_update = Long.parseLong(c.getString(16));
                        chatDatas.add(chatData);
                    } while (c.moveToNext());
                }
                c.close();
                dba.close();
                // The adapter is updated only when rows exist; with zero rows it keeps its
                // previous items.
                chatListAdapter.addAll(chatDatas);
            } else {
                c.close();
                dba.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getChatUserListFromServer() {
        RequestParams params = new RequestParams();
        params.put("user_id", Utils.getFromUserDefaults(getActivity(), "param_valid_userid"));
        params.put("user_token", Utils.getFromUserDefaults(getActivity(), "param_valid_usertoken"));
        // The params carry the user id and token, so only the call is logged
        Log.e("request params", "list_chat_users");
        client = new AsyncHttpClient();
        // Timeout of 60,000 ms.
        client.setTimeout(1000 * 60);
        // The response is handled on the GetChatUserListResponseHandler callbacks.
        client.post("https://api.example/chat/index.php/webservice/list_chat_users", params, new GetChatUserListResponseHandler());

    }

    /**
     * Parses the chat list JSON, inserts or updates one local row per chat, then reloads the list
     * from the database.
     */
    public class GetChatUserListResponseHandler extends AsyncHttpResponseHandler {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
            try {
                // Decodes the body with the platform default charset.
                String response = new String(bytes);
                Log.e("chat user list", "" + response);
                chatDatas = new ArrayList<>();
                chatListUserInfo = new Gson().fromJson(response, ChatListUserInfo.class);
                // Status code 1 means success; any other code shows the server's message in a
                // toast.
                if (chatListUserInfo.status_code == 1) {
                    // An empty list writes nothing and does not reload.
                    if (chatListUserInfo.infoList.size() > 0) {
                        for (int index = 0; index < chatListUserInfo.infoList.size(); index++) {

                            dba = new DBAdapter(getActivity());
                            dba.open();
                            // A chat already stored under this chat_id is updated; otherwise a row
                            // is inserted.
                            Cursor c = dba.getChatUserListUnique(chatListUserInfo.infoList.get(index).chat_id);
                            if (c.getCount() > 0) {
                                if (c.moveToFirst()) {
                                    // Stores the server's last update time, then refreshes the
                                    // row's preview from the last row of the locally stored
                                    // messages between the two users.
                                    dba.updateChatUserListTime(String.valueOf(chatListUserInfo.infoList.get(index).last_update), chatListUserInfo.infoList.get(index).chat_id);
                                    Cursor c2 = dba.getChatList(chatListUserInfo.infoList.get(index).chat_created_by, chatListUserInfo.infoList.get(index).chat_created_to);
                                    Log.e("c2getcount", "" + c2.getCount());
                                    if (c2.getCount() > 0) {
                                        c2.moveToLast();
                                        Log.e("last message", "" + c2.getString(6));
                                        // Column 8 equal to "0" stores the message text from
                                        // column 6; any other value stores "Image" as the preview.
                                        if (c2.getString(8).equals("0")) {
                                            dba.updateChatUserList(c2.getString(6), c2.getString(12), chatListUserInfo.infoList.get(index).chat_id);
                                        } else {
                                            dba.updateChatUserList("Image", c2.getString(12), chatListUserInfo.infoList.get(index).chat_id);
                                        }
                                        dba.close();
                                    } else {
                                        dba.close();
                                    }
                                    c2.close();
                                }
                            } else {
                                Cursor c1 = dba.getChatList(chatListUserInfo.infoList.get(index).chat_created_by, chatListUserInfo.infoList.get(index).chat_created_to);
                                if (c1.getCount() > 0) {
                                    c1.moveToLast();
                                    // The last local message supplies the preview text and the
                                    // column 12 value; the display name has apostrophes replaced,
                                    // so "O'Neil" is stored as "O^Neil".
                                    dba.addChatUserList(chatListUserInfo.infoList.get(index).location,
                                            chatListUserInfo.infoList.get(index).age,
                                            chatListUserInfo.infoList.get(index).gender,
                                            chatListUserInfo.infoList.get(index).chat_id,
                                            String.valueOf(chatListUserInfo.infoList.get(index).unread_count),
                                            c1.getString(12),
                                            chatListUserInfo.infoList.get(index).chat_created_by,
                                            chatListUserInfo.infoList.get(index).chat_created_to,
                                            chatListUserInfo.infoList.get(index).chat_random_id,
                                            chatListUserInfo.infoList.get(index).display_name.replaceAll("'", "^"),
                                            chatListUserInfo.infoList.get(index).m_no,
                                            chatListUserInfo.infoList.get(index).first_name,
                                            chatListUserInfo.infoList.get(index).last_name,
                                            chatListUserInfo.infoList.get(index).profile_pic,
                                            c1.getString(6),
                                            String.valueOf(chatListUserInfo.infoList.get(index).last_update));
                                    dba.close();
                                } else {
                                    dba.open();
                                    // With no local messages, the server's localtime is stored and
                                    // the preview is empty.
                                    dba.addChatUserList(chatListUserInfo.infoList.get(index).location,
                                            chatListUserInfo.infoList.get(index).age,
                                            chatListUserInfo.infoList.get(index).gender,
                                            chatListUserInfo.infoList.get(index).chat_id,
                                            String.valueOf(chatListUserInfo.infoList.get(index).unread_count),
                                            String.valueOf(chatListUserInfo.infoList.get(index).localtime),
                                            chatListUserInfo.infoList.get(index).chat_created_by,
                                            chatListUserInfo.infoList.get(index).chat_created_to,
                                            chatListUserInfo.infoList.get(index).chat_random_id,
                                            chatListUserInfo.infoList.get(index).display_name.replaceAll("'", "^"),
                                            chatListUserInfo.infoList.get(index).m_no,
                                            chatListUserInfo.infoList.get(index).first_name,
                                            chatListUserInfo.infoList.get(index).last_name,
                                            chatListUserInfo.infoList.get(index).profile_pic,
                                            "",
                                            String.valueOf(chatListUserInfo.infoList.get(index).last_update));

                                    dba.close();
                                }
                                c1.close();
                            }
                            c.close();
                        }
                        // Runs once after all chats are merged, so the list shows the merged
                        // table.
                        getChatUserList();
                    }
                } else {
                    Toast.makeText(getActivity(), chatListUserInfo.msg, Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Failures are ignored, so the list keeps what the database held.
         */
        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {

        }
    }

    /**
     * Inserts one chat from the last parsed server response, picked by index, when its chat_id is
     * not yet stored. It needs chatListUserInfo from an earlier successful response, and it stores
     * the display name without the apostrophe replacement.
     */
    public class DownloadWebPageTask extends AsyncTask<Object, Void, String> {
        int index = 0;
        String chat_id;

        @Override
        protected String doInBackground(Object... params) {
            // Expects an Integer index then a String chat_id; other argument types throw
            // ClassCastException.
            index = (int) params[0];
            chat_id = (String) params[1];
            dba = new DBAdapter(getActivity());
            dba.open();
            Cursor c = dba.getChatUserListUnique(chat_id);
            if (c.getCount() > 0) {
                dba.close();
            } else {
                dba.open();
                dba.addChatUserList(chatListUserInfo.infoList.get(index).location,
                        chatListUserInfo.infoList.get(index).age,
                        chatListUserInfo.infoList.get(index).gender,
                        chatListUserInfo.infoList.get(index).chat_id,
                        String.valueOf(chatListUserInfo.infoList.get(index).unread_count),
                        String.valueOf(chatListUserInfo.infoList.get(index).localtime),
                        chatListUserInfo.infoList.get(index).chat_created_by,
                        chatListUserInfo.infoList.get(index).chat_created_to,
                        chatListUserInfo.infoList.get(index).chat_random_id,
                        chatListUserInfo.infoList.get(index).display_name,
                        chatListUserInfo.infoList.get(index).m_no,
                        chatListUserInfo.infoList.get(index).first_name,
                        chatListUserInfo.infoList.get(index).last_name,
                        chatListUserInfo.infoList.get(index).profile_pic,
                        "",
                        String.valueOf(chatListUserInfo.infoList.get(index).last_update));
                dba.close();

            }
            c.close();
            // No result is used; onPostExecute does nothing.
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {

        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Activity a = getActivity();
        // Only RESULT_OK triggers a reload; cancelled results leave the list as it is.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 33: {
                    // Case 33 has no break and continues into default, which only breaks.
                    getChatUserList();
                }

                default: {
                    break;
                }
            }
        }
    }

    /**
     * The no-argument Handler is bound to the looper of the thread that loads this class. Message
     * code 58 with an ArrayList of ChatData replaces both the list and the adapter contents;
     * exceptions, such as a missing adapter before any init, are swallowed.
     */
    public static Handler chat_handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // Any other message code is ignored.
                if (msg.what == 58) {
                    chatDatas = (ArrayList<ChatData>) msg.obj;
                    chatListAdapter.addAll(chatDatas);
                }
            } catch (Exception e) {
            }
        }
    };

}

/*
 * Shows one list that mixes stored chat partners with the phone's own contacts, and opens a chat
 * screen when a chat row is tapped. When the screen is built it checks connectivity once. Online,
 * it posts the user id and token to the server, merges each returned chat into the local chat-user
 * table and then reloads that table; offline, or when the request fails, it reads the table
 * directly. Each reload rebuilds contactDatas and phonenumber from the table and then starts a
 * background scan that appends phone contacts whose number is not yet listed. An OK result from
 * the chat screen triggers another reload.
 */
package com.example.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.example.Utils.ConnectionDetector;
import com.example.Utils.Utils;
import com.example.adapter.ContactListAdapter;
import com.example.adapter.DBAdapter;
import com.example.object.ChatListUserInfo;
import com.example.object.ContactData;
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

public class ContactsFragment extends Fragment {
    /**
     * Bundle key for a row to select. It is used only when the host activity implements
     * ObservableScrollViewCallbacks and the key is present.
     */
    public static final String ARG_INITIAL_POSITION = "ARG_INITIAL_POSITION";
    ObservableListView listContact;
    ContactListAdapter contactListAdapter;
    /**
     * Rows backing the list: chat-table rows first, then appended phone contacts. The click
     * handler reads it at position minus one, so it relies on this list matching the adapter's
     * order after the header.
     */
    ArrayList<ContactData> contactDatas = new ArrayList<ContactData>();
    /**
     * Numbers already in contactDatas, used to drop duplicate phone contacts. It is created in
     * getChatUserList, so the contact scan must not start before that method has run.
     */
    ArrayList<String> phonenumber;
    ProgressBar pb;
    DBAdapter dba;
    ChatListUserInfo chatListUserInfo;
    ConnectionDetector cd;

    /**
     * Read once in init and not checked again, so a later change in connectivity does not switch
     * between the server and local paths.
     */
    Boolean isInternetPresent = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact, container, false);

        // init must run first because buttonClick sets its listener on listContact, which init
        // looks up.
        init(view);
        buttonClick();

        return view;
    }

    public void init(View view) {

        cd = new ConnectionDetector(getActivity());

        isInternetPresent = cd.isConnectingToInternet();

        final Activity parentActivity = getActivity();

        listContact = (ObservableListView) view.findViewById(R.id.listMessage);
        pb = (ProgressBar) view.findViewById(R.id.pb);

        // The padding header takes list position 0, which is why real rows start at position 1.
        View theInflatedView = LayoutInflater.from(getActivity()).inflate(R.layout.padding, null);

        listContact.addHeaderView(theInflatedView);

        contactListAdapter = new ContactListAdapter(getActivity());

        listContact.setAdapter(contactListAdapter);

        // Scroll hooks are attached only when the activity implements the callbacks, and the cast
        // further down relies on this check.
        if (parentActivity instanceof ObservableScrollViewCallbacks) {
            final Bundle args = getArguments();
            if (args != null && args.containsKey(ARG_INITIAL_POSITION)) {
                final int initialPosition = args.getInt(ARG_INITIAL_POSITION, 0);
                // The selection waits for a global layout pass, so it is applied once the list has
                // been laid out.
                ScrollUtils.addOnGlobalLayoutListener(listContact, new Runnable() {
                    @Override
                    public void run() {
                        listContact.setSelection(initialPosition);
                    }
                });
            }
            listContact.setTouchInterceptionViewGroup((ViewGroup) parentActivity.findViewById(R.id.root));
            listContact.setScrollViewCallbacks((ObservableScrollViewCallbacks) parentActivity);

        }

        // Online: sync the chat list with the server first; offline: use the local database only
        if (isInternetPresent) {
            getChatUserListFromServer();
        } else {
            getChatUserList();
        }

    }

    public void buttonClick() {

        listContact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Position 0 is the padding header view
                if (position < 1) {
                    return;
                }

                // Only rows loaded from the chat table (is_fromapi true) open a chat. Tapping a
                // phone-only contact does nothing.
                if (contactDatas.get(position - 1).is_fromapi) {

                    Intent intent = new Intent(getActivity(), ChatInboxActivity.class);
                    String other_user_id;

                    // Picks the other party. For example, if chat_created_by is "7", the stored
                    // user id is "7" and chat_created_to is "12", then "12" is passed on. If the
                    // stored id differs from the creator, the creator is passed.
                    if (contactDatas.get(position - 1).chat_created_by.equals(Utils.getFromUserDefaults(getActivity(), "param_valid_userid"))) {

                        other_user_id = contactDatas.get(position - 1).chat_created_to;

                    } else {

                        other_user_id = contactDatas.get(position - 1).chat_created_by;

                    }

                    intent.putExtra("other_user_id", other_user_id);
                    intent.putExtra("profile", contactDatas.get(position - 1).profilepic);
                    intent.putExtra("username", contactDatas.get(position - 1).username);
                    intent.putExtra("chat_id", contactDatas.get(position - 1).chat_id);
                    intent.putExtra("location", contactDatas.get(position - 1).location);
                    intent.putExtra("age", contactDatas.get(position - 1).age);
                    intent.putExtra("gender", contactDatas.get(position - 1).gender);
                    intent.putExtra("last_update", contactDatas.get(position - 1).last_update);

                    // Request code 33 is the one onActivityResult checks before reloading.
                    startActivityForResult(intent, 33);

                }

            }
        });

    }


    /**
     * Runs only the phone scan, with no table reload, so phonenumber must already have been set by
     * getChatUserList.
     */
    public void getlist() {
        new GetPhoneContactsTask().execute(0);
    }

    public class GetPhoneContactsTask extends AsyncTask<Object, Void, ArrayList<ContactData>> {
        protected void onPreExecute() {
            super.onPreExecute();
        }

        protected ArrayList<ContactData> doInBackground(Object... args) {
            // Sort clause, so contacts are scanned in ascending display-name order.
            String order = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC";
            Context context = getActivity();
            if (context == null) {
                // The screen was left before the scan began.
                return contactDatas;
            }
            // A null projection returns every column, and rows are read by looking up the
            // display-name and number columns by name.
            Cursor phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, null, null, order);
            while (phones.moveToNext()) {
                ContactData contactData = new ContactData();
                contactData.username = (phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME))).trim();
                contactData.phonenum = (phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))).trim();
                contactData.chat_created_by = "";
                contactData.chat_created_to = "";
                contactData.location = "";
                contactData.age = "";
                contactData.gender = "";
                contactData.chat_id = "";
                contactData.profilepic = "";
                contactData.unreadcount = 0;
                contactData.localtime = 0;
                contactData.lastmsg = "";
                contactData.last_update = 0;
                contactData.setIsFromApi(false);

                // Whitespace is removed before the duplicate check. For example, "555 0100"
                // becomes "5550100", so spaced and unspaced forms of the same number match.
                contactData.phonenum = contactData.phonenum.replaceAll("\\s+", "");

                System.out.println(".................." + contactData.username);

                // Skip device contacts whose number is already in the chat list
                if (!phonenumber.contains(contactData.phonenum)) {
                    Log.e("contains", "false");
                    phonenumber.add(contactData.phonenum);
                    contactDatas.add(contactData);
                } else {
                    Log.e("contains", "true");

                }
            }
            phones.close();
            return contactDatas;
        }

        /**
         * Runs on the UI thread, so the rows collected in the background are handed to the adapter
         * here.
         */
        protected void onPostExecute(ArrayList<ContactData> result) {

            Log.e("arraylist size", "" + result.size());

            contactListAdapter.addAll(result);
        }
    }

    public void getChatUserList() {

        // Fresh lists on every reload, so a repeated call does not stack rows from earlier loads
        // into these lists.
        phonenumber = new ArrayList<String>();
        contactDatas = new ArrayList<ContactData>();


        dba = new DBAdapter(getActivity());
        dba.open();
        Cursor c = dba.getChatUserList();

        // Columns are read by position, so this code depends on the column order of DBAdapter's
        // cursor. unreadcount, localtime and last_update are parsed from text and throw
        // NumberFormatException on text that is not numeric.
        if (c.getCount() > 0) {
            if (c.moveToFirst()) {
                do {
                    ContactData contactData = new ContactData();
                    contactData.location = c.getString(0);
                    contactData.age = c.getString(1);
                    contactData.gender = c.getString(2);
                    contactData.chat_id = c.getString(4);
                    contactData.username = c.getString(10);
                    contactData.phonenum = c.getString(11);
                    contactData.profilepic = c.getString(14);
                    contactData.unreadcount = Integer.parseInt(c.getString(5));
                    contactData.localtime = Long.parseLong(c.getString(6));
                    contactData.lastmsg = c.getString(15);
                    contactData.chat_created_by = c.getString(7);
                    contactData.chat_created_to = c.getString(8);
                    contactData.last_update = Long.parseLong(c.getString(16));
                    // Records the stored number so the phone scan skips the same number.
                    phonenumber.add(contactData.phonenum);
                    contactData.setIsFromApi(true);
                    contactDatas.add(contactData);

                } while (c.moveToNext());


            }

            c.close();
            dba.close();

            // Both branches close the cursor and database and start the scan. An empty table just
            // means the list holds only phone contacts.
            new GetPhoneContactsTask().execute(0);
        } else {
            c.close();
            dba.close();

            new GetPhoneContactsTask().execute(0);
        }


    }

    public void getChatUserListFromServer() {
        RequestParams params = new RequestParams();
        // The user id and token come from stored user defaults, the same store the click handler
        // reads the user id from.
        params.put("user_id", Utils.getFromUserDefaults(getActivity(), "param_valid_userid"));
        params.put("user_token", Utils.getFromUserDefaults(getActivity(), "param_valid_usertoken"));

        AsyncHttpClient client = new AsyncHttpClient();
        // One-minute timeout for the request.
        client.setTimeout(60 * 1000);
        client.post("https://chat-service.example/chat/index.php/webservice/list_chat_users", params, new GetChatUserListResponseHandler());
    }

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
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            // The body is decoded with the platform default charset before it is parsed as JSON.
            String response = new String(bytes);
            Log.e("chat user list", "" + response);
            if (getActivity() == null) {
                // The screen was left before the answer came: nothing to show it in.
                return;
            }

            contactDatas = new ArrayList<ContactData>();

            // A status_code of 1 means the list can be merged. Any other value shows the server's
            // msg as a toast and does not reload the table.
            chatListUserInfo = new Gson().fromJson(response, ChatListUserInfo.class);
            if (chatListUserInfo.status_code == 1) {

                if (chatListUserInfo.infoList.size() > 0) {

                    for (int i1 = 0; i1 < chatListUserInfo.infoList.size(); i1++) {

                        dba = new DBAdapter(getActivity());
                        dba.open();
                        // Looks up an existing table row by chat_id to decide between updating it
                        // and inserting a new one.
                        Cursor c = dba.getChatUserListUnique(chatListUserInfo.infoList.get(i1).chat_id);
                        if (c.getCount() > 0) {

                            if (c.moveToFirst()) {

                                // For a known chat, it first stores the server's last_update and
                                // then refreshes the preview from the last row of the local
                                // message cursor.
                                dba.updateChatUserListTime(String.valueOf(chatListUserInfo.infoList.get(i1).last_update), chatListUserInfo.infoList.get(i1).chat_id);

                                Cursor c2 = dba.getChatList(chatListUserInfo.infoList.get(i1).chat_created_by, chatListUserInfo.infoList.get(i1).chat_created_to);
                                Log.e("c2getcount", "" + c2.getCount());
                                if (c2.getCount() > 0) {
                                    c2.moveToLast();
                                    Log.e("last message", "" + c2.getString(6));
                                    // When column 8 is "0", the message text in column 6 is saved
                                    // as the preview. Otherwise the word "Image" is saved. Column
                                    // 12 supplies the time in both cases.
                                    if (c2.getString(8).equals("0")) {
                                        dba.updateChatUserList(c2.getString(6), c2.getString(12), chatListUserInfo.infoList.get(i1).chat_id);
                                    } else {
                                        dba.updateChatUserList("Image", c2.getString(12), chatListUserInfo.infoList.get(i1).chat_id);
                                    }
                                    dba.close();
                                } else {
                                    dba.close();
                                }
                                c2.close();

                            }
                        } else {
                            // For a new chat, local messages are looked up by creator and
                            // recipient. If any exist, their last row supplies the time and last
                            // message; otherwise the server's localtime is used and the last
                            // message is empty.
                            Cursor c1 = dba.getChatList(chatListUserInfo.infoList.get(i1).chat_created_by, chatListUserInfo.infoList.get(i1).chat_created_to);
                            if (c1.getCount() > 0) {
                                c1.moveToLast();

                                // Apostrophes in display_name are replaced with "^" before
                                // storing, so "O'Neil" is saved as "O^Neil".
                                dba.addChatUserList(chatListUserInfo.infoList.get(i1).location,
                                        chatListUserInfo.infoList.get(i1).age,
                                        chatListUserInfo.infoList.get(i1).gender,
                                        chatListUserInfo.infoList.get(i1).chat_id,
                                        String.valueOf(chatListUserInfo.infoList.get(i1).unread_count),
                                        c1.getString(12),
                                        chatListUserInfo.infoList.get(i1).chat_created_by,
                                        chatListUserInfo.infoList.get(i1).chat_created_to,
                                        chatListUserInfo.infoList.get(i1).chat_random_id,
                                        chatListUserInfo.infoList.get(i1).display_name.replaceAll("'", "^"),
                                        chatListUserInfo.infoList.get(i1).m_no,
                                        chatListUserInfo.infoList.get(i1).first_name,
                                        chatListUserInfo.infoList.get(i1).last_name,
                                        chatListUserInfo.infoList.get(i1).profile_pic,
                                        c1.getString(6),
                                        String.valueOf(chatListUserInfo.infoList.get(i1).last_update)
                                );
                                dba.close();
                            } else {
                                dba.open();
                                dba.addChatUserList(chatListUserInfo.infoList.get(i1).location,
                                        chatListUserInfo.infoList.get(i1).age,
                                        chatListUserInfo.infoList.get(i1).gender,
                                        chatListUserInfo.infoList.get(i1).chat_id,
                                        String.valueOf(chatListUserInfo.infoList.get(i1).unread_count),
                                        String.valueOf(chatListUserInfo.infoList.get(i1).localtime),
                                        chatListUserInfo.infoList.get(i1).chat_created_by,
                                        chatListUserInfo.infoList.get(i1).chat_created_to,
                                        chatListUserInfo.infoList.get(i1).chat_random_id,
                                        chatListUserInfo.infoList.get(i1).display_name.replaceAll("'", "^"),
                                        chatListUserInfo.infoList.get(i1).m_no,
                                        chatListUserInfo.infoList.get(i1).first_name,
                                        chatListUserInfo.infoList.get(i1).last_name,
                                        chatListUserInfo.infoList.get(i1).profile_pic,
                                        "",
                                        String.valueOf(chatListUserInfo.infoList.get(i1).last_update)
                                );
                                dba.close();
                            }
                            c1.close();
                        }
                        c.close();
                    }

                }
                // The local table is reloaded only after every server entry is merged. This
                // also starts the contact scan, also when the server has no chats.
                getChatUserList();

            } else {
                // Shows the server's message for a status other than 1.
                Toast.makeText(getActivity(), chatListUserInfo.msg, Toast.LENGTH_SHORT).show();
            }

        }

        /**
         * On a failed request the local table is used instead, but only while the fragment is
         * still attached.
         */
        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            // Without the server's list, the local chats and the phone's contacts are shown.
            if (getActivity() != null) {
                getChatUserList();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // After the chat screen returns OK under code 33, the table is reloaded so changed
        // previews and times appear.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 33) {

                getChatUserList();

            }
        }
    }

}

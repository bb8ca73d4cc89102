/*
 * On each broadcast, sends the unsent group messages in the local database to the
 * group_massage_add web service, one asynchronous POST per row. A row is marked as sent only when
 * the response parses to status code 16. The "is_api_call_message" preference is a guard against
 * overlapping runs. onReceive sets it to "1" while sending. It is cleared when there are no rows,
 * when the device is offline, when nothing was sent, or when an exception is caught. Otherwise it
 * is cleared when the pending counter, shared with the inner response handler, falls back to zero
 * in onFinish.
 */
package com.example.service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.util.Log;

import com.example.Utils.ConnectionDetector;
import com.example.Utils.Utils;
import com.example.adapter.DBAdapter;
import com.example.object.AddMessageInfo;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;

public class AddGroupMessageReceiver extends BroadcastReceiver {
    ConnectionDetector cd;
    Boolean isInternetPresent = false;
    Context mcontext;
    AddMessageInfo addMessageInfo;
    ActivityManager activityManager;
    Intent pwdIntent = null;
    Intent intent;
    String url = "https://backend.example/camping/index.php/webservice/insert_app_data";
    ActivityManager mActivityManager;
    String mPackageName;
    /**
     * Opened and closed in onReceive, then reopened by each handler's onSuccess, so one instance
     * serves the whole run and its callbacks.
     */
    DBAdapter dba;
    // Uploads sent and not yet finished; is_api_call_message stays "1" until the last one finishes.
    int pending;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            mcontext = context;
            cd = new ConnectionDetector(mcontext);
            isInternetPresent = cd.isConnectingToInternet();

            // An empty guard means no run is in flight; any other value, such as the "1" set
            // below, makes this broadcast do nothing.
            if (Utils.getFromUserDefaults(mcontext, "is_api_call_message").equals("")) {
                dba = new DBAdapter(context);

                dba.open();
                // The "0" argument pairs with updateGroupMessage("1", id, "0") in onSuccess, which
                // is how a sent row is marked.
                Cursor cur = dba.getGroupMessageUpdate("0");

                Log.e("add msg count", "" + cur.getCount());
                if (cur.getCount() > 0) {

                    if (cur.moveToFirst()) {
                        do {
                            // Set before each send so that a broadcast arriving while uploads are
                            // pending skips the work.
                            Utils.saveToUserDefaults(mcontext, "is_api_call_message", "1");

                            // Connectivity is rechecked for each row; when offline, the guard is
                            // cleared and the loop moves on, so a later row can set it again.
                            // Columns 4, 6 and 13 supply the message, the local time and the
                            // random id.
                            isInternetPresent = cd.isConnectingToInternet();
                            if (isInternetPresent)
                                addMessage(cur.getString(4), cur.getString(6), cur.getString(13));
                            else
                                Utils.saveToUserDefaults(mcontext, "is_api_call_message", "");


                        } while (cur.moveToNext());
                    }
                    // When no request was started, no onFinish will ever clear the guard, so it is
                    // cleared here.
                    if (pending == 0)
                        Utils.saveToUserDefaults(mcontext, "is_api_call_message", "");
                    // The cursor is closed before the adapter that produced it.
                    cur.close();
                    dba.close();
                } else {
                    Log.e("else", "" + cur.getCount());
                    Utils.saveToUserDefaults(mcontext, "is_api_call_message", "");
                    cur.close();
                    dba.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Nothing left in flight holds the guard, so the next broadcast sends what is left.
            if (pending == 0)
                Utils.saveToUserDefaults(mcontext, "is_api_call_message", "");
            // dba is still null if the failure happened before it was created.
            if (dba != null)
                dba.close();
        }
    }

    /**
     * Formats the current moment in the default time zone on a 24-hour clock, so 2:05:09 pm gives
     * a time part of 14:05:09.
     */
    public static String getCurrentTimeStamp() {
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date now = new Date();
        String strDate = sdfDate.format(now);
        return strDate;
    }

    public void addMessage(final String message, String localtime,String g_random_id) {

        RequestParams rp = new RequestParams();

        // Sends the stored user id and token with each message, along with the row's own local
        // time and random id.
        rp.put("user_id", Utils.getFromUserDefaults(mcontext, "param_valid_userid"));
        rp.put("user_token", Utils.getFromUserDefaults(mcontext, "param_valid_usertoken"));
        rp.put("g_massage", message);
        rp.put("g_random_id", g_random_id);
        rp.put("localtime", localtime);
        Log.e("current time", "" + System.currentTimeMillis());

        AsyncHttpClient client = new AsyncHttpClient();
        // The timeout is 60000 ms, that is 60 seconds.
        client.setTimeout(60000);
        // Incremented before post, so the count already covers this request when its onFinish
        // decrements it.
        pending++;
        client.post("https://backend.example/app/chat/index.php/webservice/group_massage_add", rp, new AddMessageResponseHandler(g_random_id));

    }

    /**
     * Keeps the row's random id so that a success marks exactly that row.
     */
    public class AddMessageResponseHandler extends AsyncHttpResponseHandler {


        String g_random_id;

        AddMessageResponseHandler(String g_random_id) {
            this.g_random_id = g_random_id;
        }


        @Override
        public void onStart() {
            // called before request is started
            super.onStart();
        }


        @Override
        public void onFinish() {
            super.onFinish();
            // Runs after success and failure alike, and only the last request to finish clears the
            // guard. With three rows sent, pending goes 3, 2, 1, 0, and the guard clears on the
            // third finish.
            if (--pending == 0)
                Utils.saveToUserDefaults(mcontext, "is_api_call_message", "");
        }


        @Override
        public void onSuccess(int i, Header[] header, byte[] bytes) {
            // Decodes the response with the platform default charset.
            String str = new String(bytes);


            Log.e("Add message", "" + str);
            addMessageInfo = new Gson().fromJson(str, AddMessageInfo.class);

            // Only status code 16 marks the row; any other code leaves the local row unchanged.
            if (addMessageInfo.status_code == 16) {
                // Reopened because onReceive closed the adapter after queuing the requests.
                dba.open();
                dba.updateGroupMessage("1",g_random_id,"0");
                dba.close();
            }

        }


        /**
         * Nothing is done here; onFinish still releases this request's share of the guard.
         */
        @Override
        public void onFailure(int i, Header[] header, byte[] bytes, Throwable throwable) {

        }
    }

}

/*
 * On each broadcast, uploads the chat messages in the local database that still need sending to
 * the add_chat_message web service, one asynchronous POST per row. A row can carry an optional
 * image file. A reply with status code 1 marks that row by its message id. The "is_api_call"
 * preference guards against overlapping runs: onReceive sets it to "1" per row, and the pending
 * counter, shared with the inner response handler, clears it when the last request finishes. It is
 * also cleared directly when there are no rows, when the device is offline, when nothing was sent,
 * or when an exception is caught.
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

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.Header;

public class AddMessageReceiver extends BroadcastReceiver {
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
     * serves the run and its callbacks.
     */
    DBAdapter dba;
    // Uploads sent and not yet finished; is_api_call stays "1" until the last one finishes.
    int pending;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            mcontext = context;
            cd = new ConnectionDetector(mcontext);
            isInternetPresent = cd.isConnectingToInternet();

            // An empty guard means no run is in flight; any other value makes this broadcast
            // return without work.
            if (Utils.getFromUserDefaults(mcontext, "is_api_call").equals("")) {
                dba = new DBAdapter(context);

                dba.open();
                Cursor cur = dba.getChatListToUpdate("0", "0");

                Log.e("add msg count", "" + cur.getCount());
                if (cur.getCount() > 0) {

                    if (cur.moveToFirst()) {
                        do {
                            // Set before each send so that a broadcast arriving while uploads are
                            // pending skips the work.
                            Utils.saveToUserDefaults(mcontext, "is_api_call", "1");

                            // Connectivity is rechecked per row; when offline, the guard is
                            // cleared and the loop continues. Columns 4, 6, 7, 8 and 9 supply the
                            // other user id, message, file path, message type and message id.
                            isInternetPresent = cd.isConnectingToInternet();
                            if (isInternetPresent)
                                addChatMessage(cur.getString(4), cur.getString(6), cur.getString(7), cur.getString(8), cur.getString(9));
                            else
                                Utils.saveToUserDefaults(mcontext, "is_api_call", "");


                        } while (cur.moveToNext());
                    }
                    // When no request was started, no onFinish will clear the guard, so it is
                    // cleared here.
                    if (pending == 0)
                        Utils.saveToUserDefaults(mcontext, "is_api_call", "");
                    // The cursor is closed before the adapter that produced it.
                    cur.close();
                    dba.close();
                } else {
                    Log.e("else", "" + cur.getCount());
                    Utils.saveToUserDefaults(mcontext, "is_api_call", "");
                    cur.close();
                    dba.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Nothing left in flight holds the guard, so the next broadcast sends what is left.
            if (pending == 0)
                Utils.saveToUserDefaults(mcontext, "is_api_call", "");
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

    public void addChatMessage(String other_user_id, String message, String path,String messsagetype,String message_id) {

        RequestParams rp = new RequestParams();

        rp.put("user_id", Utils.getFromUserDefaults(mcontext, "param_valid_userid"));
        rp.put("user_token", Utils.getFromUserDefaults(mcontext, "param_valid_usertoken"));
        rp.put("message_to", other_user_id);
        rp.put("message_id", message_id);
        // localtime is the moment of sending in epoch milliseconds, not a value read from the row.
        rp.put("localtime", System.currentTimeMillis());
        rp.put("message", message);
        rp.put("message_type", messsagetype);

        // The image part is added only for a non-null, non-empty path.
        if(path != null && !path.equals("")) {
            File fileProfile = new File(path);
            if (fileProfile != null) {
                try {
                    // put throws if the file cannot be found; the exception is caught here, and
                    // the message is then posted without the image.
                    rp.put("image", fileProfile);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        AsyncHttpClient client = new AsyncHttpClient();
        // The timeout is 60000 ms, that is 60 seconds, which also bounds image uploads.
        client.setTimeout(60000);
        // Incremented before post, so the count already covers this request when its onFinish
        // decrements it.
        pending++;
        client.post("https://backend.example/app/chat/index.php/webservice/add_chat_message", rp, new AddChatMessageResponseHandler(message_id));

    }

    /**
     * Keeps the message id so that a success marks exactly that row.
     */
    public class AddChatMessageResponseHandler extends AsyncHttpResponseHandler {


        String message_id;

        AddChatMessageResponseHandler(String message_id) {
            this.message_id = message_id;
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
            // guard. With two rows sent, pending goes 2, 1, 0, and the guard clears on the second
            // finish.
            if (--pending == 0)
                Utils.saveToUserDefaults(mcontext, "is_api_call", "");
        }

        @Override
        public void onProgress(int bytesWritten, int totalSize) {
            super.onProgress(bytesWritten, totalSize);

            // Logs the bytes-written count reported while the request body, image included, is
            // sent.
            Log.e("progress",""+bytesWritten);
        }

        @Override
        public void onSuccess(int i, Header[] header, byte[] bytes) {
            // Decodes the response with the platform default charset.
            String str = new String(bytes);


            Log.e("add message in receiver", "true");
            addMessageInfo = new Gson().fromJson(str, AddMessageInfo.class);

            // Only status code 1 marks the row; any other code leaves the local row unchanged.
            if (addMessageInfo.status_code == 1) {
                // Reopened because onReceive closed the adapter after queuing the requests.
                dba.open();
                dba.updateChatList("1",message_id);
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

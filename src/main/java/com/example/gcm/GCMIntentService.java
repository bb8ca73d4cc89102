package com.example.gcm;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.example.Utils.Debug;
import com.example.Utils.Utils;
import com.example.adapter.DBAdapter;
import com.example.notification.CustomNotification;
import com.example.object.NotificationInfo;
import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;
import com.selvedex.secretchat.LoginActivity;
import com.selvedex.secretchat.R;

import java.net.URLDecoder;
import java.util.List;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService {

    @SuppressWarnings("hiding")
    private static final String TAG = "GCMIntentService";
    DBAdapter dba;
    Context mContext;


    /**
     * Uses the same sender id that GcmUtils passes to GCMRegistrar.register.
     */
    public GCMIntentService() {
        super(CommonUtilities.SENDER_ID);

    }

    @Override
    protected void onRegistered(Context context, String registrationId) {
        Debug.i(TAG,"Device registered: regId = " + registrationId);
    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Debug.i(TAG,"Device unregistered");
        // This only logs; nothing is unregistered on the server here.
        if (!GCMRegistrar.isRegisteredOnServer(context)) {
            Debug.i(TAG,"Ignoring unregister callback");
        }
    }

    /**
     * The "alert" extra must hold a JSON object matching NotificationInfo. When this app is in
     * front, the message is only broadcast locally. Otherwise personal chats are stored and
     * counted, and a system notification is raised.
     */
    @Override
    protected void onMessage(Context context, Intent intent) {
        Debug.e(TAG,"Received message");
        Log.e("notification","got notification");
        mContext=context;

        Log.e("notification response","-"+intent.getExtras().get("alert"));
        Log.e("message",""+intent.getExtras());

        NotificationInfo notificationInfo = new Gson().fromJson(intent.getStringExtra("alert"), NotificationInfo.class);

        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is requested; it decides whether this app is in the foreground.
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
        Log.d("current task :", "CURRENT Activity ::" + taskInfo.get(0).topActivity.getClassName());
        ComponentName componentInfo = taskInfo.get(0).topActivity;
        // Package names are compared ignoring case.
        if (componentInfo.getPackageName().equalsIgnoreCase(context.getPackageName())) {
            Log.e("notification","i got notifcation");

            // Messages whose Sid equals the logged-in user id ("param_valid_userid") are never
            // broadcast or notified.
            if (!notificationInfo.Sid.equals(Utils.getFromUserDefaults(getApplicationContext(),"param_valid_userid"))) {
                // Only personal chats also get an "UnreadCount" broadcast.
                sendNotificationdMessageToActivity(notificationInfo, "" + intent.getExtras().get("alert"));
                if(notificationInfo.m_type.equalsIgnoreCase("personal_chat")){
                    sendUnreadCount(notificationInfo, "" + intent.getExtras().get("alert"));
                }
            }

        } else {

            if (notificationInfo.m_type.equalsIgnoreCase("personal_chat")) {

                // This counts only chats that already have a row in the chat user list; a chat
                // with no row gets no count, and so does a message stored already.
                DBAdapter stored = new DBAdapter(context).open();
                Cursor seen = stored.getChatListUnique(notificationInfo.message_id);
                if (seen.getCount() == 0)
                    unreadCount(notificationInfo.ChatId,notificationInfo.Message,notificationInfo.localtime);
                seen.close();
                stored.close();

                // save data to local database

                insertData(notificationInfo.Sid, notificationInfo.Message, notificationInfo.image_path, notificationInfo.message_type, notificationInfo.message_id, notificationInfo.localtime);

                // System notifications are raised only while the "valid_notification" preference
                // is empty.
                if (Utils.getFromUserDefaults(context, "valid_notification").equals("")) {
                    if (!notificationInfo.Sid.equals(Utils.getFromUserDefaults(getApplicationContext(),"param_valid_userid"))) {
                        // Image messages (type "1") show the text "Image". This runs after
                        // insertData, so the stored row keeps the original text.
                        if (notificationInfo.message_type.equals("1")){
                            notificationInfo.Message="Image";
                        }
                        CustomNotification mycustomnotification = new CustomNotification(getApplicationContext(), notificationInfo);
                        mycustomnotification.GenerateCustomNotification();
                    }
                }


            }

            else if (notificationInfo.m_type.equalsIgnoreCase("MAKE_NOTI")) {
                // "MAKE_NOTI" messages are only notified, never stored or counted.
                if (Utils.getFromUserDefaults(context, "valid_notification").equals("")) {
                    if (!notificationInfo.Sid.equals(Utils.getFromUserDefaults(getApplicationContext(),"param_valid_userid"))) {
                        CustomNotification mycustomnotification = new CustomNotification(getApplicationContext(), notificationInfo);
                        mycustomnotification.GenerateCustomNotification();
                    }
                }

            }

        }

    }

    @Override
    protected void onDeletedMessages(Context context, int total) {
        Debug.i(TAG,"Received deleted messages notification");
        String message = getString(R.string.gcm_deleted, total);
    }


    @Override
    public void onError(Context context, String errorId) {
        Debug.i(TAG,"Received error: " + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        Debug.i(TAG,"Received recoverable error: " + errorId);
        // The base class decides whether the error is retried.
        return super.onRecoverableError(context, errorId);
    }


    /**
     * Issues a notification to inform the user that server has sent a message.
     */
    private static void generateNotification(Context context, String title,
                                             String message, String m_type, String chat_randomid) {
        int icon = R.drawable.app_icon;
        long when = System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = new Notification(icon,
                URLDecoder.decode(message), when);
        Intent notificationIntent = new Intent(context, LoginActivity.class);
        Log.e("notification- type","-"+m_type);
        notificationIntent.putExtra("m_type", "" + m_type);



        // set intent so it does not start a new activity
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent intent = PendingIntent.getActivity(context, 0,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notification = new Notification.Builder(context).setSmallIcon(icon).setWhen(when)
                .setContentTitle(title).setContentText(URLDecoder.decode(message)).setContentIntent(intent).build();
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notificationManager.notify(3584, notification);
    }

    private void speedExceedMessageToActivity(String message) {
        Intent intent = new Intent("speedExceeded");
        sendLocationBroadcast(intent, message);
    }

    private void sendLocationBroadcast(Intent intent, String message) {
        intent.putExtra("otherid", message);
        LocalBroadcastManager.getInstance(GCMIntentService.this).sendBroadcast(intent);
    }

    private void sendUnreadCount(NotificationInfo notificationInfo, String message) {
        Intent intent = new Intent("UnreadCount");
        SendUnreadCountBroadcast(intent, notificationInfo, message);
    }

    /**
     * NotificationInfo must stay Serializable or Parcelable for this putExtra to compile.
     * Receivers must register with LocalBroadcastManager for "UnreadCount".
     */
    private void SendUnreadCountBroadcast(Intent intent, NotificationInfo notificationInfo, String message) {
        intent.putExtra("message", notificationInfo);
        LocalBroadcastManager.getInstance(GCMIntentService.this).sendBroadcast(intent);
    }


    private void sendNotificationdMessageToActivity(NotificationInfo notificationInfo, String message) {
        Intent intent = new Intent("NotificationInfo");
        sendNotificationBroadcast(intent, notificationInfo, message);
    }

    /**
     * Receivers must register with LocalBroadcastManager for the "NotificationInfo" action.
     */
    private void sendNotificationBroadcast(Intent intent, NotificationInfo notificationInfo, String message) {
        intent.putExtra("message", notificationInfo);
        LocalBroadcastManager.getInstance(GCMIntentService.this).sendBroadcast(intent);
    }


    /**
     * Adds the message unless a row with the same message_id exists, so a repeated delivery is not
     * stored twice. This relies on mContext, so it must run after onMessage has set it.
     */
    public void insertData(String message_by, String message, String message_image, String message_type, String message_id, String localtime) {

        dba = new DBAdapter(mContext);
        dba.open();

        // check data should not be dupicated on local database

        Cursor c = dba.getChatListUnique(message_id);
        if (c.getCount() > 0) {
            dba.close();
        } else {
            // Apostrophes in the message are stored as '^'.
            dba.addMessage("1", "0", "", Utils.getFromUserDefaults(getApplicationContext(), "param_valid_userid"), message_by, message.replaceAll("'", "^"), message_image, message_type, message_id, "", "", localtime, "", "", "", "", "");
            dba.close();
        }
        c.close();
    }



    /**
     * Adds one to the chat's stored unread count and saves the latest message and time; a stored
     * "2" becomes "3". Integer.parseInt throws if the stored count is not a number.
     */
    public void unreadCount(String chat_id, String mesage, String localtime) {

        int unread = 1;
        dba = new DBAdapter(mContext);
        dba.open();
        Cursor c = dba.getChatUserListUnique(chat_id);
        if (c.getCount() > 0) {
            if (c.moveToFirst()) {
                // Index 5 depends on the column order returned by getChatUserListUnique.
                String unreadcount = c.getString(5);
                unread = unread + Integer.parseInt(unreadcount);
                Log.e("notification receiver",""+unread);
                dba.updateChatUserList(mesage.replaceAll("'", "^"), localtime, String.valueOf(unread), chat_id);
                dba.close();

            }
        } else {
            dba.close();
        }
        c.close();
    }



}

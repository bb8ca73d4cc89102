/*
 * Shows another user's profile from the launching intent's extras, and every 15 seconds polls a
 * server for that user's last activity time to switch an online/offline indicator. A Timer posts
 * each tick onto the UI thread, which checks connectivity and sends an asynchronous POST; its
 * handler compares the returned timestamp with the device clock. While the screen is resumed, two
 * local-broadcast receivers handle incoming chat notifications: one shows an in-app banner, and
 * the other raises the unread counter of the matching chat row and stores the message in the local
 * database. The timer is cancelled on back, on up navigation and on destroy, so polling stops with
 * the screen.
 */
package com.selvedex.secretchat;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.Utils.ConnectionDetector;
import com.example.Utils.Utils;
import com.example.adapter.DBAdapter;
import com.example.croutn.Crouton;
import com.example.object.NotificationInfo;
import com.example.object.OtherUserInfo;
import com.example.object.UpdateTimeInfo;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import github.ankushsachdeva.emojicon.EmojiconTextView;

import java.net.URLDecoder;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;

public class OtherUserProfileActivity extends ActionBarActivity {

    Toolbar toolbar;
    String username;
    ConnectionDetector cd;
    /**
     * Starts false and is refreshed before each poll and before opening the external profile link,
     * so it reflects the connection at that moment.
     */
    Boolean isInternetPresent = false;
    ImageView ivProfile;
    ImageView iv_online;
    TextView tvUsername;
    TextView tvSex;
    TextView iv_Chat;
    String other_user_id;
    String profile;
    String location;
    String message;
    String age;
    String sex;
    String thirdparty_id;
    /**
     * Counts timer ticks. It is only incremented and logged, so the check on it in the tick passes
     * on every run.
     */
    int time = 0;
    Timer t;
    TimerTask task;
    ImageLoader imageLoader;
    ProgressDialog pd;
    UpdateTimeInfo updateTimeInfo;
    OtherUserInfo otherUserInfo;
    String last_update;
    /**
     * Reassigned with a fresh adapter by each insertData and unreadCount call, and closed again
     * before that call returns.
     */
    DBAdapter dba;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otheruserprofile);
        // init must run first: it looks up the chat button that buttonClick attaches a listener
        // to, and it also starts the polling timer.
        init();
        buttonClick();
    }

    /**
     * Requires the extras bundle with non-null "message" and "gender" values, because equals is
     * called on both. initImageLoader runs before displayImage so the loader field is set.
     */
    public void init() {
        cd = new ConnectionDetector(OtherUserProfileActivity.this);
        isInternetPresent = cd.isConnectingToInternet();
        initImageLoader();

        Bundle bundle = getIntent().getExtras();
        other_user_id = bundle.getString("other_user_id");
        username = bundle.getString("username");
        profile = bundle.getString("profile");
        location = bundle.getString("location");
        age = bundle.getString("age");
        sex = bundle.getString("gender");
        message = bundle.getString("message");
        thirdparty_id = bundle.getString("thirdparty_id");

        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        getSupportActionBar().setTitle(username);

        // The up arrow cancels the timer before going back, so no tick fires while the activity is
        // finishing.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (t != null) {
                    t.cancel();
                }
                onBackPressed();

            }
        });

        ivProfile = (ImageView) findViewById(R.id.ivProfile);

        iv_online = (ImageView) findViewById(R.id.iv_online);

        tvUsername = (TextView) findViewById(R.id.tvUsername);
        tvSex = (TextView) findViewById(R.id.tvSex);
        iv_Chat = (TextView) findViewById(R.id.iv_Chat);

        // A "message" extra of "1" hides the chat button. Any other value leaves it visible.
        if(message.equals("1"))
        {
            iv_Chat.setVisibility(View.GONE);
        }

        imageLoader.displayImage(profile, ivProfile);
        tvUsername.setText(username);
        // A gender of "1" renders as M and any other value as F. For example, age "25" and
        // location "Pune" with gender "1" give "25 | M, Pune".
        if (sex.equals("1")) {
            tvSex.setText(age + " | M, " + location);
        } else {
            tvSex.setText(age + " | F, " + location);
        }

        // Started last, so the first tick (delay 0) finds the indicator view already bound.
        startTimer();
    }

    /**
     * Opens ChatInboxActivity with the same profile extras it received, plus an empty chat_id.
     */
    public void buttonClick() {
        iv_Chat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(OtherUserProfileActivity.this, ChatInboxActivity.class);
                intent.putExtra("other_user_id", other_user_id);
                intent.putExtra("profile", profile);
                intent.putExtra("username", username);
                intent.putExtra("chat_id", "");
                intent.putExtra("location", location);
                intent.putExtra("age", age);
                intent.putExtra("gender", sex);
                startActivity(intent);
            }
        });
    }

    /**
     * Runs at a fixed rate with no initial delay and a 15000 ms period. TimerTask.run executes on
     * the Timer's background thread, so view and network work is posted to the main thread through
     * runOnUiThread.
     */
    public void startTimer() {
        t = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (time >= 0) {
                            time++;
                            Log.e("time", "" + time);
                            // Connectivity is checked on every tick. When offline, the offline
                            // icon is shown and no request is sent.
                            isInternetPresent = cd.isConnectingToInternet();
                            if (isInternetPresent) {
                                lastUpdateTime();
                            } else {
                                iv_online.setBackgroundResource(R.drawable.iv_offline);
                            }
                        }
                    }
                });
            }
        };
        t.scheduleAtFixedRate(task, 0, 15000);
    }



    /**
     * Sends only the viewed user's id. A new client is built for each call with a 60 s timeout,
     * which is longer than the 15 s period, so several requests can be pending at once and each
     * applies its result as it arrives.
     */
    public void lastUpdateTime() {
        RequestParams params = new RequestParams();
        params.put("user_id", other_user_id);
        Log.e("request params", "" + params.toString());

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60 * 1000);
        client.post("https://chat-api.example/chat/index.php/webservice/last_update_user", params, new LastUpdateTimeResponseHandler());
    }

    /**
     * The request is started from the main thread, so AsyncHttpClient delivers these callbacks on
     * that thread, and they can touch views directly.
     */
    public class LastUpdateTimeResponseHandler extends AsyncHttpResponseHandler {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }

        @Override
        public void onProgress(int bytesWritten, int totalSize) {
            super.onProgress(bytesWritten, totalSize);
            Log.e("progress", "" + bytesWritten);
        }

        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            // Decodes the body with the platform default charset before Gson parses it.
            String response = new String(bytes);
            Log.e("lastUpdate user", "" + response);

            updateTimeInfo = new Gson().fromJson(response, UpdateTimeInfo.class);

            // Only status_code 1 updates the indicator. Any other code leaves the previous icon in
            // place.
            if (updateTimeInfo.status_code == 1) {
                // Every entry sets the icon, so when the list has several entries the last one
                // decides the final state.
                for (int j = 0; j < updateTimeInfo.infoList.size(); j++) {
                    // last_update is treated as epoch milliseconds and compared with the device
                    // clock using a 30 s window, twice the polling period. Example: now 1,000,000
                    // and last_update 975,000 give 25,000, so the user is online; 965,000 gives
                    // 35,000, so offline.
                    if (System.currentTimeMillis() - updateTimeInfo.infoList.get(j).last_update < 30000) {
                        iv_online.setBackgroundResource(R.drawable.iv_online);
                    } else {
                        iv_online.setBackgroundResource(R.drawable.iv_offline);
                    }
                }
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            // Any failure, including a timeout, shows the user as offline.
            iv_online.setBackgroundResource(R.drawable.iv_offline);
        }
    }



    /**
     * Posts the signed-in user's id and token, read from stored user defaults, together with the
     * viewed user's id.
     */
    public void getOtherUserProfile() {
        RequestParams params = new RequestParams();
        params.put("user_id", Utils.getFromUserDefaults(getApplicationContext(), "param_valid_userid"));
        params.put("user_token", Utils.getFromUserDefaults(getApplicationContext(), "param_valid_usertoken"));
        params.put("other_user_id", other_user_id);
        Log.e("request params", "other_user_id=" + other_user_id);

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60 * 1000);
        client.post("https://chat-api.example/chat/index.php/webservice/get_other_user_profile", params, new GetOtherUserProfileResponseHandler());
    }

    public class GetOtherUserProfileResponseHandler extends AsyncHttpResponseHandler {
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
            String response = new String(bytes);
            Log.e("other user profile", "" + response);

            otherUserInfo = new Gson().fromJson(response, OtherUserInfo.class);

            // Status 1 leaves the screen unchanged. Any other status shows the server's msg as a
            // toast.
            if (otherUserInfo.status_code == 1) {
            } else {
                Toast.makeText(OtherUserProfileActivity.this, otherUserInfo.msg, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
        }
    }

    /**
     * Builds the display defaults: a background drawable for empty or failed URIs, a view reset
     * before loading, disk caching, exact scaling, RGB_565 bitmaps (2 bytes per pixel instead of
     * 4) and a 300 ms fade. A weak-reference memory cache backs them.
     */
    private void initImageLoader() {
        try {
            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.iv_feed_image_background)
                    .showImageOnFail(R.drawable.iv_feed_image_background)
                    .resetViewBeforeLoading(true)
                    .cacheOnDisc(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .bitmapConfig(Bitmap.Config.RGB_565)
                    .considerExifParams(true)
                    .displayer(new FadeInBitmapDisplayer(300))
                    .build();

            ImageLoaderConfiguration.Builder builder =
                    new ImageLoaderConfiguration.Builder(this)
                            .defaultDisplayImageOptions(defaultOptions)
                            .memoryCache(new WeakMemoryCache());

            ImageLoaderConfiguration config = builder.build();
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Assigned again outside the try block, so the field holds the singleton even if building
        // the configuration threw.
        imageLoader = ImageLoader.getInstance();
    }

    /**
     * Builds a banner from the broadcast's NotificationInfo: the sender name, the URL-decoded
     * message text and a profile picture fetched by FbId. The close icon cancels that same banner.
     */
    private BroadcastReceiver mMessageReceiverNotification = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {

            // Ensures imageLoader is set before the picture is loaded below.
            initImageLoader();

            final NotificationInfo data = (NotificationInfo) intent.getSerializableExtra("message");

            View view = getLayoutInflater().inflate(R.layout.view_crouton, null, false);
            TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            EmojiconTextView tvMessage = (EmojiconTextView) view.findViewById(R.id.tvMessage);
            ImageView ivProfile = (ImageView) view.findViewById(R.id.ivProfile);
            ImageView ivcancel = (ImageView) view.findViewById(R.id.ivcancel);

            tvTitle.setText(data.Name);
            tvMessage.setText(URLDecoder.decode(data.Message));

            final Crouton crouton = Crouton.make(OtherUserProfileActivity.this, view);
            ivcancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    crouton.cancel();
                }
            });
            imageLoader.displayImage("https://graph.facebook.com/" + data.FbId + "/picture?type=large", ivProfile);

            // The banner is shown only when the stored "valid_notification" value is empty. Any
            // other stored value suppresses it.
            if (!Utils.getFromUserDefaults(context, "valid_notification").equals("")) {

            } else {
                crouton.show();
            }
        }
    };

    /**
     * Checks whether message_id is already stored before inserting it, so only unseen messages
     * raise the unread counter. Inserting first would make every message look seen, and the
     * counter would never grow.
     */
    private BroadcastReceiver mUnreadCountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {

            final NotificationInfo data = (NotificationInfo) intent.getSerializableExtra("message");
            DBAdapter stored = new DBAdapter(OtherUserProfileActivity.this).open();
            Cursor seen = stored.getChatListUnique(data.message_id);
            if (seen.getCount() == 0)
                unreadCount(data.ChatId, data.Message,data.localtime);
            seen.close();
            stored.close();
            // insertData repeats the message_id lookup, so a duplicate broadcast adds no second
            // row.
            insertData(data.Sid,data.Message,data.image_path,data.message_type,data .message_id,data.localtime);

        }
    };

    /**
     * Skips the insert when a row with this message_id exists. Otherwise it stores the message
     * with fixed positional values, and single quotes in the text are replaced by ^ before
     * storing.
     */
    public void insertData(String message_by, String message, String message_image, String message_type, String message_id,String localtime) {
        dba = new DBAdapter(OtherUserProfileActivity.this);
        dba.open();
        Cursor c = dba.getChatListUnique(message_id);
        if (c.getCount() > 0) {
            dba.close();
        } else {
            dba.addMessage("1", "0", "", Utils.getFromUserDefaults(getApplicationContext(), "param_valid_userid"), message_by, message.replaceAll("'", "^"), message_image, message_type, message_id, "", "", localtime, "", "", "", "", "");
            dba.close();
        }
        c.close();
    }

    /**
     * Reads column index 5 of the chat row as the stored count, adds one and writes it back with
     * the latest message and time. For example, "3" becomes "4". If no row matches chat_id,
     * nothing changes. A non-numeric stored count makes parseInt throw.
     */
    public void unreadCount(String chat_id, String mesage,String localtime) {
        int unread = 1;

        dba = new DBAdapter(OtherUserProfileActivity.this);
        dba.open();
        Cursor c = dba.getChatUserListUnique(chat_id);

        if (c.getCount() > 0) {
            if (c.moveToFirst()) {
                unread = Integer.parseInt(c.getString(5));
                unread++;
                Log.e("notification receiver", "" + unread);
                dba.updateChatUserList(mesage.replaceAll("'", "^"), localtime, String.valueOf(unread), chat_id);
                dba.close();
            }
        } else {
            dba.close();
        }
        c.close();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Receivers are registered here and unregistered in onPause, so broadcasts are handled
        // only while the screen is in the foreground.
        LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiverNotification, new IntentFilter("NotificationInfo"));
        LocalBroadcastManager.getInstance(this).registerReceiver(mUnreadCountReceiver, new IntentFilter("UnreadCount"));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiverNotification);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mUnreadCountReceiver);
        super.onPause();
        Log.e("on pause", "true");
    }

    @Override
    protected void onDestroy() {
        // Unregistering a receiver that onPause already removed has no effect in
        // LocalBroadcastManager, so repeating it here is harmless.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiverNotification);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mUnreadCountReceiver);
        if (t != null) {
            t.cancel();
        }
        super.onDestroy();
        Log.e("on destroyed", "true");
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_otheruserprofileactivity, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // When connected, opens the viewed user's Facebook profile, built from thirdparty_id,
        // through an ACTION_VIEW intent; otherwise it shows a toast. The call falls through to
        // super for every item.
        if (id == R.id.facebook) {
            isInternetPresent = cd.isConnectingToInternet();
            if (isInternetPresent) {
                String fullUrl = "https://www.facebook.com/" + thirdparty_id;
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(fullUrl));
                startActivity(i);
            } else {
                Toast.makeText(OtherUserProfileActivity.this, "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Cancels polling before the default back handling finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if (t != null) {
            t.cancel();
        }
        super.onBackPressed();
    }
}

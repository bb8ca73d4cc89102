/*
 * Settings screen that toggles in-app message banners and logs the user out, while also listening
 * for local broadcasts of incoming chat messages. init wires the toolbar and paints the switch
 * from the "valid_notification" preference, then buttonClick attaches the switch and logout
 * handlers, so init must run first. While the screen is resumed, two local receivers are
 * registered: one shows a banner with the sender name, decoded text and a profile picture, and the
 * other bumps the chat's unread count and stores the message through DBAdapter. Logout runs only
 * when a connection is detected; it blanks stored preferences, cancels the background services,
 * empties the local chat tables and returns a "logout" extra to the caller.
 */
package com.selvedex.secretchat;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.Utils.ConnectionDetector;
import com.example.Utils.Utils;
import com.example.adapter.DBAdapter;
import com.example.croutn.Crouton;
import com.example.object.NotificationInfo;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import github.ankushsachdeva.emojicon.EmojiconTextView;

import java.net.URLDecoder;

public class SettingActivity extends BaseActivity {
	RelativeLayout lay_notificationEnable, layLogout;
	Toolbar toolbar;
	/**
	 * Shared by insertData and unreadCount; each of them replaces it with a fresh adapter, so it
	 * only refers to the last connection opened.
	 */
	DBAdapter dba;
	ConnectionDetector cd;
	/**
	 * Connectivity snapshot taken in init; the logout handler refreshes it before deciding what to
	 * do.
	 */
	Boolean isInternetPresent = false;
	ImageLoader imageLoader;
	ImageView sw_switch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		init();
		buttonClick();
	}

	public void init() {
		cd = new ConnectionDetector(this);
		isInternetPresent = cd.isConnectingToInternet();
		toolbar = (Toolbar) findViewById(R.id.tool_bar);
		setSupportActionBar(toolbar);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true); // show back
																	// button
		}

		getSupportActionBar().setTitle("Settings");
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving through the toolbar returns RESULT_OK with no data, so the caller finds
				// no "logout" extra and can tell this exit apart from a logout.
				setResult(RESULT_OK);
				SettingActivity.this.finish();
			}
		});

		lay_notificationEnable = (RelativeLayout) findViewById(R.id.lay_notificationEnable);
		layLogout = (RelativeLayout) findViewById(R.id.layLogout);
		sw_switch = (ImageView) findViewById(R.id.sw_switch);

		// An empty "valid_notification" value means banners are enabled; any other value (the
		// click handler writes "1") means they are disabled.
		if (Utils.getFromUserDefaults(getApplicationContext(),
				"valid_notification").equals("")) {
			sw_switch.setBackgroundResource(R.drawable.notification_on);
		} else {
			sw_switch.setBackgroundResource(R.drawable.notification_off);
		}
	}

	public void buttonClick() {
		sw_switch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Flips the stored flag and the icon together: empty becomes "1" with the off
				// icon, anything else becomes empty with the on icon. This keeps the icon in step
				// with the check the notification receiver makes.
				if (Utils.getFromUserDefaults(getApplicationContext(),
						"valid_notification").equals("")) {
					sw_switch.setBackgroundResource(R.drawable.notification_off);
					Utils.saveToUserDefaults(getApplicationContext(),
							"valid_notification", "1");
				} else {
					sw_switch.setBackgroundResource(R.drawable.notification_on);
					Utils.saveToUserDefaults(getApplicationContext(),
							"valid_notification", "");

				}
			}

		});

		layLogout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Connectivity is checked again at click time rather than trusting the value from
				// init, since it may have changed while the screen was open.
				isInternetPresent = cd.isConnectingToInternet();
				if (isInternetPresent) {
					// Preferences are blanked first, then the four services are cancelled and the
					// tables emptied; the result intent carries logout="1" so the opening screen
					// can react.
					clearPreferences();
					Utils.cacelAddMessageService(getApplicationContext());
					Utils.cacelGroupMessageService(getApplicationContext());
					Utils.cacelUpdateDbService(getApplicationContext());
					Utils.cacelLastUpdateService(getApplicationContext());
					// A local adapter is used here, not the dba field; the chat inbox, chat user
					// list and message list are emptied and the connection is closed before
					// finishing.
					DBAdapter dba = new DBAdapter(SettingActivity.this);
					dba.open();
					dba.deleteChatInbox();
					dba.deleteChatUserList();
					dba.deleteMessageList();
					dba.close();
					Intent intent = new Intent();
					intent.putExtra("logout", "1");
					setResult(RESULT_OK, intent);
					SettingActivity.this.finish();
				} else {
					showdialog();
				}
			}

		});

	}

	/**
	 * Most keys are reset to the empty string, which the rest of the screen treats as unset.
	 * is_first_time is set to true and param_valid_device_reg_remember to the text "false" instead
	 * of being blanked. Banners are also re-enabled, because valid_notification becomes empty.
	 */
	public void clearPreferences() {
		Utils.saveToUserDefaults(SettingActivity.this,
				"is_api_call", "");
		Utils.saveToUserDefaults(SettingActivity.this,
				"valid_notification", "");
		Utils.saveToUserDefaults(SettingActivity.this,
				"param_valid_age_to", "");
		Utils.saveToUserDefaults(SettingActivity.this,
				"param_valid_age_from", "");
		Utils.saveToUserDefaults(SettingActivity.this,
				"param_valid_search_country", "");
		Utils.saveToUserDefaults(SettingActivity.this,
				"param_valid_search_gender", "");
		Utils.saveToUserDefaults(SettingActivity.this,
				"is_api_call_message", "");
		Utils.saveToUserDefaults(SettingActivity.this,
				"valid_birthday", "");
		Utils.saveToUserDefaults(SettingActivity.this,
				"param_valid_bio", "");
		Utils.saveToUserDefaults(SettingActivity.this,
				"valid_gender", "");
		Utils.saveToUserDefaults(SettingActivity.this,
				"valid_phone", "");
		Utils.saveToUserDefaults(SettingActivity.this,
				"valid_relatnship", "");
		Utils.saveToUserDefaults(SettingActivity.this,
				"is_login", "");
		Utils.saveToUserDefaults(SettingActivity.this,
				"valid_fb_login", "");
		Utils.saveToUserDefaults(SettingActivity.this,
				"valid_thirdparty_login", "");

		Utils.saveToUserDefaults(SettingActivity.this,
				"valid_display_nmae", "");
		Utils.saveToUserDefaults(SettingActivity.this,
				"valid_email", "");
		Utils.saveToUserDefaults(SettingActivity.this,
				"valid_lat", "");
		Utils.saveToUserDefaults(SettingActivity.this,
				"valid_long", "");
		Utils.saveToUserDefaults(SettingActivity.this,
				"valid_location", "");
		Utils.saveToUserDefaults(SettingActivity.this,
				"param_valid_device_token", "");

		Utils.saveToUserDefaults(SettingActivity.this,
				"param_valid_fname", "");
		Utils.saveToUserDefaults(SettingActivity.this,
				"param_valid_lname", "");
		Utils.saveToUserDefaults(SettingActivity.this,
				"param_valid_bio", "");
		Utils.saveToUserDefaults(SettingActivity.this,
				"param_valid_userid", "");
		Utils.saveToUserDefaults(SettingActivity.this,
				"param_valid_usertoken", "");
		Utils.saveToUserDefaults(SettingActivity.this,
				"param_valid_jobstatus", "");
		Utils.saveToUserDefaults(SettingActivity.this,
				"param_valid_civilstatus", "");
		Utils.saveToUserDefaults(SettingActivity.this,
				"param_valid_profileimg", "");
		Utils.saveBooleanToUserDefaults(SettingActivity.this,
				"is_first_time", true);
		Utils.saveToUserDefaults(SettingActivity.this,
				"param_valid_device_reg_remember", "false");

	}

	// Logout needs the connection; without it this says so.
	public void showdialog() {
		new AlertDialog.Builder(this).setMessage("Please Check Your Internet Connection")
				.setPositiveButton("OK", null).show();
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_OK);
		this.finish();
		super.onBackPressed();
	}

	/**
	 * Stores an incoming message only when no row with the same message_id exists, so a repeated
	 * broadcast adds nothing. Single quotes in the text are replaced by "^" before saving; the
	 * other addMessage arguments are fixed values plus the current user id from preferences.
	 */
	public void insertData(String message_by, String message,
			String message_image, String message_type, String message_id,
			String localtime) {

		dba = new DBAdapter(SettingActivity.this);
		dba.open();
		Cursor c;
		c = dba.getChatListUnique(message_id);
		if (c.getCount() > 0) {
			dba.close();
		} else {
			dba.addMessage("1", "0", "", Utils.getFromUserDefaults(
					getApplicationContext(), "param_valid_userid"),
					message_by, message.replaceAll("'", "^"), message_image,
					message_type, message_id, "", "", localtime, "", "", "",
					"", "");
			dba.close();
		}
		c.close();
	}

	/**
	 * Adds one to the unread count of an existing chat-list row and updates its last message and
	 * time; a chat_id with no row is left alone. Example: a stored count of "3" in column 5 gives
	 * unread 4, which is written back as "4".
	 */
	public void unreadCount(String chat_id, String mesage, String localtime) {
		int unread = 1;

		dba = new DBAdapter(SettingActivity.this);
		dba.open();
		Cursor c;
		c = dba.getChatUserListUnique(chat_id);
		if (c.getCount() > 0) {
			if (c.moveToFirst()) {
				unread = unread + Integer.parseInt(c.getString(5));
				Log.e("notification receiver", unread + "");
				dba.updateChatUserList(mesage.replaceAll("'", "^"), localtime,
						String.valueOf(unread), chat_id);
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

		// The receivers are active only between onResume and onPause, so banners and unread
		// updates happen only while this screen is in the foreground. The action strings must
		// match the ones the senders use.
		LocalBroadcastManager.getInstance(SettingActivity.this)
				.registerReceiver(mMessageReceiverNotification,
						new IntentFilter("NotificationInfo"));
		LocalBroadcastManager.getInstance(SettingActivity.this)
				.registerReceiver(mUnreadCountReceiver,
						new IntentFilter("UnreadCount"));

	}

	@Override
	protected void onPause() {

		LocalBroadcastManager.getInstance(SettingActivity.this).unregisterReceiver(mMessageReceiverNotification);
		LocalBroadcastManager.getInstance(SettingActivity.this).unregisterReceiver(mUnreadCountReceiver);
		super.onPause();
		Log.e("on pause", "true");

	}

	@Override
	protected void onDestroy() {
		LocalBroadcastManager.getInstance(SettingActivity.this).unregisterReceiver(mMessageReceiverNotification);
		LocalBroadcastManager.getInstance(SettingActivity.this).unregisterReceiver(mUnreadCountReceiver);
		super.onDestroy();
		Log.e("on destroyed", "true");

	}

	/**
	 * Builds a banner from the NotificationInfo in the "message" extra, showing the sender name,
	 * the URL-decoded text and a profile picture; the close icon cancels it.
	 */
	private BroadcastReceiver mMessageReceiverNotification = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, Intent intent) {
			
			
			initImageLoader();
			NotificationInfo data = (NotificationInfo) intent
					.getSerializableExtra("message");
			LayoutInflater inflater = getLayoutInflater();
			final View croutonView = inflater.inflate(
					R.layout.view_crouton, null, false);
			TextView tvTitle = (TextView) croutonView
					.findViewById(R.id.tvTitle);
			EmojiconTextView tvMessage = (EmojiconTextView) croutonView
					.findViewById(R.id.tvMessage);
			ImageView ivProfile = (ImageView) croutonView
					.findViewById(R.id.ivProfile);
			ImageView ivcancel = (ImageView) croutonView
					.findViewById(R.id.ivcancel);

			tvTitle.setText(data.Name);
			// URLDecoder.decode turns the transport encoding back into readable text, for example
			// "+" or "%20" into a space.
			tvMessage.setText(URLDecoder.decode(data.Message));
			final Crouton crouton = Crouton.make(SettingActivity.this, croutonView);

			ivcancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					crouton.cancel();

				}
			});

			// The picture URL is built from data.FbId; if the load fails, the placeholder
			// configured in initImageLoader is shown instead.
			imageLoader.displayImage("https://graph.facebook.com/" + data.FbId
					+ "/picture?type=large", ivProfile);

			// The banner is always built, but it is shown only while the notification flag is
			// empty, meaning banners are on.
			if (Utils.getFromUserDefaults(context, "valid_notification").equals(
					"")) {
				crouton.show();
			}
		}
	};

	private BroadcastReceiver mUnreadCountReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			NotificationInfo data = (NotificationInfo) intent
					.getSerializableExtra("message");
			// The unread count is updated before the message row is inserted, and only for a
			// message not stored yet. Each call opens and closes its own database connection.
			DBAdapter stored = new DBAdapter(SettingActivity.this).open();
			Cursor seen = stored.getChatListUnique(data.message_id);
			if (seen.getCount() == 0)
				unreadCount(data.ChatId, data.Message, data.localtime);
			seen.close();
			stored.close();
			// insertData repeats the message_id check itself, so a message that is already stored
			// is neither counted nor inserted again.
			insertData(data.Sid, data.Message, data.image_path,
					data.message_type, data.message_id, data.localtime);
		}
	};

	/**
	 * Runs on every notification broadcast and rebuilds the display options: a placeholder for
	 * empty or failed URIs, disk caching, exact scaling, RGB_565 bitmaps, EXIF rotation and a 300
	 * ms fade-in, backed by a weak-reference memory cache.
	 */
	private void initImageLoader() {
		try {
			DisplayImageOptions opt = new DisplayImageOptions.Builder()
					.showImageForEmptyUri(
							R.drawable.iv_feed_image_background)
					.showImageOnFail(R.drawable.iv_feed_image_background)
					.resetViewBeforeLoading(true).cacheOnDisc(true)
					.imageScaleType(ImageScaleType.EXACTLY)
					.bitmapConfig(Bitmap.Config.RGB_565)
					.considerExifParams(true)
					.displayer(new FadeInBitmapDisplayer(300)).build();
			ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(
					this).defaultDisplayImageOptions(opt).memoryCache(
					new WeakMemoryCache());

			ImageLoaderConfiguration config = builder.build();
			imageLoader = ImageLoader.getInstance();
			imageLoader.init(config);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Fetched again after the try so that imageLoader is assigned even when building the
		// configuration throws.
		imageLoader = ImageLoader.getInstance();
	}
}

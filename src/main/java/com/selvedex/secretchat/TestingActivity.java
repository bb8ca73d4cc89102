/*
 * Shows a list of group messages from a web service, stores each in a local database through
 * DBAdapter, and reads the stored rows instead when offline or when a request fails. init picks
 * the path. With a connection, the first creation in the process (Constant.messsage == 0) calls
 * getGroupMsgList behind a progress dialog, and later ones call refresh with no dialog. Without a
 * connection it reads the database. Every path replaces the shared messageDatas list and passes it
 * to the adapter. Tapping a row opens a dialog for that entry, and its share button builds a
 * chooser of text-sharing apps.
 */
package com.selvedex.secretchat;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.Utils.ConnectionDetector;
import com.example.Utils.Constant;
import com.example.Utils.Utils;
import com.example.adapter.DBAdapter;
import com.example.adapter.TestingAdapter;
import com.example.object.MessageData;
import com.example.object.MessageInfo;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import me.drakeet.materialdialog.MaterialDialog;

import org.apache.http.Header;

public class TestingActivity extends ActionBarActivity {
	/**
	 * Replaced with a new list by groupMessageFromDb and by both success handlers; the item-click
	 * listener looks entries up here by list position.
	 */
	ArrayList<MessageData> messageDatas;
	ListView listMessage;
	TestingAdapter messageListAdapter;
	/**
	 * Created only in getGroupMsgList; only GroupMessageResponseHandler shows and dismisses it, so
	 * the refresh path never displays a dialog.
	 */
	ProgressDialog pd;
	Toolbar toolbar;
	ActionBar actionBar;
	ConnectionDetector cd;
	/**
	 * Sampled once in init; connectivity is not checked again while the activity lives.
	 */
	Boolean isInternetPresent = false;
	MessageInfo messageInfo;
	DBAdapter dba;
	MaterialDialog mMaterialDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_testing);
		// init must run first because buttonClick attaches its listener to listMessage, which init
		// looks up.
		init();
		buttonClick();
	}

	public void init() {
		cd = new ConnectionDetector(this);
		isInternetPresent = cd.isConnectingToInternet();

		// Find the toolbar view inside the activity layout
		toolbar = (Toolbar) findViewById(R.id.tool_bar);
		setSupportActionBar(toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar();
		getSupportActionBar().setTitle(getResources().getString(R.string.app_name));
		listMessage = (ListView) findViewById(R.id.listMessage);
		
		
		// The adapter starts empty; rows arrive later through addAll, from the database or from an
		// asynchronous response.
		messageListAdapter = new TestingAdapter(this);
		listMessage.setAdapter(messageListAdapter);
		if (isInternetPresent) {
			// Constant.messsage is static, so it survives across activity instances in the
			// process. It is set to 1 as soon as the request is sent, not on success, so even
			// after a failed first load later creations take the refresh path.
			if (Constant.messsage == 0) {
				getGroupMsgList();
				Constant.messsage = 1;
			} else {
				refresh();
			}
		} else {
			groupMessageFromDb();
		}
	}

	public void buttonClick() {
		listMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				showMessage(messageDatas.get(position).Username, messageDatas.get(position).Message);
			}
		});
	}

	/**
	 * Loads every cached row into a fresh messageDatas list by fixed column index and hands it to
	 * the adapter; column 9 is not read.
	 */
	public void groupMessageFromDb() {
		dba = new DBAdapter(TestingActivity.this);
		messageDatas = new ArrayList<MessageData>();
		dba.open();
		Cursor c = dba.getMessageList();

		if (c.getCount() > 0) {
			if (c.moveToFirst()) {
				do {
					MessageData messageData = new MessageData();
					// These columns hold text written with String.valueOf from numeric fields, so
					// parseLong turns them back into numbers; a non-numeric value would throw
					// NumberFormatException.
					messageData.last_update = Long.parseLong(c.getString(1));
					messageData.GroupId = c.getString(2);
					messageData.setuserid(c.getString(3));
					// The message and username columns still hold '^' where the text had
					// apostrophes; showMessage turns them back.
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
			// An empty table leaves the adapter unchanged.
			messageListAdapter.addAll(messageDatas);
		}
		c.close();
		dba.close();
	}

	/**
	 * Handles the first load: the progress dialog brackets the request, and each returned entry is
	 * mapped into a MessageData and then either inserted or has its time updated in the database,
	 * keyed by g_random_id.
	 */
	public class GroupMessageResponseHandler extends AsyncHttpResponseHandler {
		@Override
		public void onStart() {
			pd.show();
			super.onStart();
		}

		@Override
		public void onFinish() {
			pd.dismiss();
			super.onFinish();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// The single-argument String constructor decodes with the platform default charset.
			String response = new String(responseBody);
			Log.e("message list", "" + response);

			messageDatas = new ArrayList<MessageData>();
			// status_code 1 means success; any other value shows the server's msg text as a toast
			// and leaves the list untouched.
			messageInfo = new Gson().fromJson(response, MessageInfo.class);
			dba = new DBAdapter(TestingActivity.this);
			if (messageInfo.status_code == 1) {
				if (messageInfo.groupMessageList.size() > 0) {
					for (int i = 0; i < messageInfo.groupMessageList.size(); i++) {
						MessageData messageData = new MessageData();
						messageData.GroupId = messageInfo.groupMessageList.get(i).g_id;
						messageData.setuserid(messageInfo.groupMessageList.get(i).user_id);
						messageData.Message = messageInfo.groupMessageList.get(i).g_massage;
						messageData.MessageImage = messageInfo.groupMessageList.get(i).g_image_path;
						messageData.MessageTime = messageInfo.groupMessageList.get(i).g_msg_time;
						messageData.Username = messageInfo.groupMessageList.get(i).display_name;
						messageData.ProfilePic = messageInfo.groupMessageList.get(i).profile_pic;
						messageData.Age = messageInfo.groupMessageList.get(i).age;
						messageData.Location = messageInfo.groupMessageList.get(i).location;
						messageData.Gender = messageInfo.groupMessageList.get(i).gender;
						messageData.g_random_id = messageInfo.groupMessageList.get(i).g_random_id;
						messageData.last_update = messageInfo.groupMessageList.get(i).last_update;
						messageDatas.add(messageData);

						// The database is opened once per entry and closed in both branches below.
						dba.open();
						// A known g_random_id keeps its stored row and only its last_update is
						// changed; an unknown one is inserted with every field. Example: an entry
						// cached on an earlier run only has its time updated here.
						Cursor seen = dba.getMessageListUnique(messageInfo.groupMessageList.get(i).g_random_id);
						if (seen.getCount() > 0) {
							dba.updateGroupMessageTime(String.valueOf(messageInfo.groupMessageList.get(i).last_update),
									messageInfo.groupMessageList.get(i).g_random_id);
							dba.close();
						} else {
							// Apostrophes in the message and display name are stored as '^';
							// showMessage reverses this when displaying.
							dba.addMessageList(String.valueOf(messageInfo.groupMessageList.get(i).last_update), messageInfo.groupMessageList.get(i).g_id,
									messageInfo.groupMessageList.get(i).user_id, messageInfo.groupMessageList.get(i).g_massage.replaceAll("'", "^"),
									messageInfo.groupMessageList.get(i).g_image_path, String.valueOf(messageInfo.groupMessageList.get(i).g_msg_time),
									messageInfo.groupMessageList.get(i).display_name.replaceAll("'", "^"), messageInfo.groupMessageList.get(i).profile_pic, "1", messageInfo.groupMessageList.get(i).gender,
									messageInfo.groupMessageList.get(i).age, messageInfo.groupMessageList.get(i).location, messageInfo.groupMessageList.get(i).g_random_id);
							dba.close();
						}
						seen.close();
					}
					// The adapter is only updated when the server returned at least one entry.
					messageListAdapter.addAll(messageDatas);
				}
			} else {
				Toast.makeText(TestingActivity.this, messageInfo.msg, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			pd.dismiss();
			// After a network error the cached rows are shown instead, so the list still has
			// content.
			groupMessageFromDb();
		}
	}

	/**
	 * Builds the search request from stored preferences: user id and token are always sent, and
	 * each filter only when its stored value is non-empty. Example: age_from "18" with an empty
	 * age_to posts age_from only.
	 */
	public void getGroupMsgList() {
		// Indeterminate and not cancelable; it must exist before the post because the handler's
		// onStart shows it.
		pd = ProgressDialog.show(this, "", "Loading...", true, false);
		RequestParams params = new RequestParams();
		params.put("user_id", Utils.getFromUserDefaults(this, "param_valid_userid"));
		params.put("user_token", Utils.getFromUserDefaults(this, "param_valid_usertoken"));
		if (!Utils.getFromUserDefaults(this, "param_valid_search_gender").equals("")) {
			params.put("gender", Utils.getFromUserDefaults(this, "param_valid_search_gender"));
		}
		if (!Utils.getFromUserDefaults(this, "param_valid_age_from").equals("")) {
			params.put("age_from", Utils.getFromUserDefaults(this, "param_valid_age_from"));
		}
		if (!Utils.getFromUserDefaults(this, "param_valid_age_to").equals("")) {
			params.put("age_to", Utils.getFromUserDefaults(this, "param_valid_age_to"));
		}
		if (!Utils.getFromUserDefaults(this, "param_valid_search_country_name").equals("")) {
			params.put("location", Utils.getFromUserDefaults(this, "param_valid_search_country_name"));
		}
		AsyncHttpClient client = new AsyncHttpClient();
		// 60000 ms, so a request may wait up to a minute before onFailure runs.
		client.setTimeout(60000);
		client.post("https://api.example/chat/index.php/webservice/group_massage_list_search", params, new GroupMessageResponseHandler());
	}

	/**
	 * Sends the same parameters as getGroupMsgList but answers through RefreshResponseHandler,
	 * which shows no progress dialog.
	 */
	public void refresh() {
		RequestParams params = new RequestParams();
		params.put("user_id", Utils.getFromUserDefaults(this, "param_valid_userid"));
		params.put("user_token", Utils.getFromUserDefaults(this, "param_valid_usertoken"));
		if (!Utils.getFromUserDefaults(this, "param_valid_search_gender").equals("")) {
			params.put("gender", Utils.getFromUserDefaults(this, "param_valid_search_gender"));
		}
		if (!Utils.getFromUserDefaults(this, "param_valid_age_from").equals("")) {
			params.put("age_from", Utils.getFromUserDefaults(this, "param_valid_age_from"));
		}
		if (!Utils.getFromUserDefaults(this, "param_valid_age_to").equals("")) {
			params.put("age_to", Utils.getFromUserDefaults(this, "param_valid_age_to"));
		}
		if (!Utils.getFromUserDefaults(this, "param_valid_search_country_name").equals("")) {
			params.put("location", Utils.getFromUserDefaults(this, "param_valid_search_country_name"));
		}
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(60000);
		client.post("https://api.example/chat/index.php/webservice/group_massage_list_search", params, new RefreshResponseHandler());
	}

	/**
	 * Unlike the first-load handler, this one replaces every stored field of a known message, and
	 * a failed request shows the rows stored locally.
	 */
	public class RefreshResponseHandler extends AsyncHttpResponseHandler {
		@Override
		public void onStart() {
			// Both lifecycle hooks only delegate, so a refresh runs with no visible indicator.
			super.onStart();
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			String response = new String(responseBody);
			Log.e("message list", "" + response);

			messageDatas = new ArrayList<MessageData>();
			messageInfo = new Gson().fromJson(response, MessageInfo.class);
			dba = new DBAdapter(TestingActivity.this);
			if (messageInfo.status_code == 1) {
				if (messageInfo.groupMessageList.size() > 0) {
					for (int i = 0; i < messageInfo.groupMessageList.size(); i++) {
						MessageData messageData = new MessageData();
						messageData.GroupId = messageInfo.groupMessageList.get(i).g_id;
						messageData.setuserid(messageInfo.groupMessageList.get(i).user_id);
						messageData.Message = messageInfo.groupMessageList.get(i).g_massage;
						messageData.MessageImage = messageInfo.groupMessageList.get(i).g_image_path;
						messageData.MessageTime = messageInfo.groupMessageList.get(i).g_msg_time;
						messageData.Username = messageInfo.groupMessageList.get(i).display_name;
						messageData.ProfilePic = messageInfo.groupMessageList.get(i).profile_pic;
						messageData.Age = messageInfo.groupMessageList.get(i).age;
						messageData.Location = messageInfo.groupMessageList.get(i).location;
						messageData.Gender = messageInfo.groupMessageList.get(i).gender;
						messageData.g_random_id = messageInfo.groupMessageList.get(i).g_random_id;
						messageData.last_update = messageInfo.groupMessageList.get(i).last_update;
						messageDatas.add(messageData);

						dba.open();

						// Replace any stored copy of this message with the fresh one
						Cursor c = dba.getMessageListUnique(messageInfo.groupMessageList.get(i).g_random_id);
						if (c.getCount() > 0) {
							if (c.moveToFirst()) {
								// Deleting first means the insert below always writes a single
								// current row for this g_random_id.
								dba.deleteGroupMessage(messageInfo.groupMessageList.get(i).g_random_id);

							}
						}
						c.close();
						// Runs for every entry, whether or not a row was deleted, so new messages
						// are stored too.
						dba.addMessageList(String.valueOf(messageInfo.groupMessageList.get(i).last_update), messageInfo.groupMessageList.get(i).g_id, messageInfo.groupMessageList.get(i).user_id,
								messageInfo.groupMessageList.get(i).g_massage.replaceAll("'", "^"), messageInfo.groupMessageList.get(i).g_image_path,
								String.valueOf(messageInfo.groupMessageList.get(i).g_msg_time), messageInfo.groupMessageList.get(i).display_name.replaceAll("'", "^"),
								messageInfo.groupMessageList.get(i).profile_pic, "1", messageInfo.groupMessageList.get(i).gender, messageInfo.groupMessageList.get(i).age,
								messageInfo.groupMessageList.get(i).location, messageInfo.groupMessageList.get(i).g_random_id);
						dba.close();

					}
					messageListAdapter.addAll(messageDatas);
				}
			} else {
				Toast.makeText(TestingActivity.this, messageInfo.msg, Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
			// No dialog to dismiss here; the list falls back to the cached rows.
			groupMessageFromDb();
		}
	}

	/**
	 * Opens a borderless dialog with the message text and a button that shares it.
	 */
	private void showMessage(final String username, final String message) {
		final Dialog dialog = new Dialog(TestingActivity.this);
		Window w = dialog.getWindow();
		// The no-title feature has to be requested before setContentView, or Android throws an
		// exception.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		w.setBackgroundDrawableResource(android.R.color.transparent);

		dialog.setContentView(R.layout.dailogue_showmessage);

		TextView tvAdd = (TextView) dialog.findViewById(R.id.tvAdd);
		TextView etMessage = (TextView) dialog.findViewById(R.id.etMessage);
		TextView tvusername = (TextView) dialog.findViewById(R.id.tvusername);

		tvusername.setText(username.replace("^", "'"));
		etMessage.setText(message.replace("^", "'"));
		// Lets a long message scroll inside its TextView instead of stretching the dialog.
		etMessage.setMovementMethod(new ScrollingMovementMethod());
		tvAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shares the text with apostrophes restored, then closes the dialog.
				shareMessage(message.replace("^", "'"));
				dialog.dismiss();

			}
		});

		dialog.show();
	}

	/**
	 * Asks the package manager for every activity that accepts plain-text ACTION_SEND and builds
	 * one intent per package carrying the message, skipping one package by name. The first intent
	 * becomes the chooser's main target and the rest go in EXTRA_INITIAL_INTENTS. Example: three
	 * matching apps give one main intent plus two initial intents.
	 */
	public void shareMessage(String message) {

		List<Intent> targetedShareIntents = new ArrayList<Intent>();
		Intent share = new Intent(android.content.Intent.ACTION_SEND);
		share.setType("text/plain");
		List<ResolveInfo> resInfo = getPackageManager().queryIntentActivities(share, 0);
		for (ResolveInfo info : resInfo) {
			if (info.activityInfo.packageName.equals("com.facebook.katana")) {
				continue;
			}

			Intent targetedShare = new Intent(android.content.Intent.ACTION_SEND);
			targetedShare.setType("text/plain");
			targetedShare.putExtra(Intent.EXTRA_TEXT, message);

			targetedShare.setPackage(info.activityInfo.packageName);
			targetedShareIntents.add(targetedShare);
		}
		String chooserTitle = "Share Via";

		// Removing the first intent keeps it from also appearing among the initial intents.
		Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), chooserTitle);
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[0]));
		startActivity(chooserIntent);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs each time the activity becomes visible, so these four service starts are
		// issued on every return to the screen.
		Utils.startUpdateDBService(TestingActivity.this);
		Utils.startAddMessageService(TestingActivity.this);
		Utils.startGroupMessageService(TestingActivity.this);
		Utils.startLastUpdateService(TestingActivity.this);
	}

	@Override
	public void onBackPressed() {
		// Returns RESULT_OK with extra "logout" set to "2" to whichever activity started this one
		// for a result.
		Intent intent = new Intent();
		intent.putExtra("logout", "2");
		setResult(RESULT_OK, intent);
		finish();
		super.onBackPressed();
	}
}

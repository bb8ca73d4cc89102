/*
 * On each broadcast, and only when a connection is reported, a background thread posts the stored
 * user id and token to the chat message list endpoint and parses the JSON reply into
 * ChatInboxInfo. When status_code is 1, each listed message is merged into the local database
 * through DBAdapter: a message_id not yet stored is inserted, and one already stored is rewritten
 * only when a second lookup also matches it. GetChatListResponseHandler repeats the same merge for
 * replies delivered by the async HTTP library. The worker thread and the handler write to the
 * shared fields mcontext, dba and chatInboxInfo.
 */
package com.example.service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;

import com.example.Utils.ConnectionDetector;
import com.example.Utils.Utils;
import com.example.adapter.DBAdapter;
import com.example.fragment.HttpUtility;
import com.example.object.ChatInboxInfo;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class ChatDataInsertReceiver extends BroadcastReceiver {

	Context mcontext;
	ConnectionDetector cd;
	DBAdapter dba;
	Intent intent;
	Intent pwdIntent = null;
	ActivityManager activityManager;
	ActivityManager mActivityManager;
	String mPackageName;

	String url = "https://chat-backend.example/camping/index.php/webservice/insert_app_data";
	Boolean isInternetPresent = false;
	/**
	 * Rebuilt on every run of the worker thread. It holds only user_id and user_token, both read
	 * from user defaults.
	 */
	Map<String, String> parameter;
	/**
	 * Holds the most recently parsed reply. Both the worker thread and GetChatListResponseHandler
	 * overwrite it.
	 */
	ChatInboxInfo chatInboxInfo;

	@Override
	public void onReceive(Context context, Intent intent) {
		// The context is kept in a field because the worker thread and the response handler build
		// their DBAdapter from mcontext rather than from the method argument.
		mcontext = context;
		cd = new ConnectionDetector(mcontext);
		// Connectivity is checked once per broadcast. When offline nothing is fetched, and nothing
		// here schedules a retry.
		isInternetPresent = cd.isConnectingToInternet();

		if (isInternetPresent) {

			getChatList(mcontext);

		}
	}

	/**
	 * A new formatter is built on every call, so no SimpleDateFormat instance is shared between
	 * threads. Output is local wall-clock time such as "2000-01-31 13:05:09".
	 */
	public static String getCurrentTimeStamp() {
		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date now = new Date();
		String strDate = sdfDate.format(now);
		return strDate;
	}

	/**
	 * The network and database work runs on a new thread, so onReceive, which runs on the main
	 * thread, returns at once without waiting for the result.
	 */
	public void getChatList(final Context context) {
		Thread msgrecieveThread = new Thread(new Runnable() {

			@Override
			public void run() {
				parameter = new HashMap<String, String>();
				parameter.put("user_id", Utils.getFromUserDefaults(context, "param_valid_userid"));
				parameter.put("user_token", Utils.getFromUserDefaults(context, "param_valid_usertoken"));

				// Stays null if the request or the read throws, because those exceptions are
				// swallowed.
				String response = null;
				try {
					HttpUtility.sendPostRequest("https://chat-backend.example/app/chat/index.php/webservice/list_all_chat_messages", parameter);
					response = HttpUtility.readSingleLineRespone();
					System.out.println("+++++++++++++++++++++" + response);

				} catch (Exception e) {
				}

				// Disconnect runs whether the request succeeded or not.
				HttpUtility.disconnect();

				try {
					// Gson returns null for a null response, so the status_code access throws. The
					// outer catch then ends the run with nothing written.
					chatInboxInfo = new Gson().fromJson(response, ChatInboxInfo.class);

					if (chatInboxInfo.status_code == 1) {
						if (chatInboxInfo.infoList.size() > 0) {
							// One adapter serves the whole loop. It is opened for each message and
							// closed again inside each branch.
							dba = new DBAdapter(mcontext);

							for (int i = 0; i < chatInboxInfo.infoList.size(); i++) {

								Log.e("chat_id", "" + chatInboxInfo.infoList.get(i).chat_id);

								// Each message has its own try block, so a failure on one message
								// does not stop the remaining ones.
								try {
									dba.open();
									// The lookup by message_id decides between update and insert.
									// A message that comes back in a later fetch is therefore not
									// inserted a second time.
									Cursor c1 = dba.getChatListUnique(chatInboxInfo.infoList.get(i).message_id);
									Log.e("cursor count in service", "" + c1.getCount());
									if (c1.getCount() > 0) {
										if (c1.moveToFirst()) {
											// A second query with ("1", message_id, "0") decides
											// whether the stored row is rewritten. When it matches
											// nothing, the row is left unchanged and the database
											// is only closed.
											Cursor c = dba.getChatList("1", chatInboxInfo.infoList.get(i).message_id, "0");
											if (c.getCount() > 0) {
												Log.e("cursor count1 in serv", "" + c.getCount());

												if (c.moveToFirst()) {
													// Every apostrophe in message and display_name is
													// replaced with "^", so "it's" is stored as "it^s".
													// The other text fields are passed through as they
													// are, and localtime is converted to a String.
													dba.updateChatList("1", "1", "0", chatInboxInfo.infoList.get(i).id, chatInboxInfo.infoList.get(i).message_to, chatInboxInfo.infoList.get(i).message_by,
															chatInboxInfo.infoList.get(i).message.replaceAll("'", "^"), chatInboxInfo.infoList.get(i).image_path,
															chatInboxInfo.infoList.get(i).message_type, chatInboxInfo.infoList.get(i).message_id, chatInboxInfo.infoList.get(i).chat_id,
															chatInboxInfo.infoList.get(i).thumb_path, String.valueOf(chatInboxInfo.infoList.get(i).localtime), chatInboxInfo.infoList.get(i).chat_random_id,
															chatInboxInfo.infoList.get(i).first_name, chatInboxInfo.infoList.get(i).last_name, chatInboxInfo.infoList.get(i).display_name.replaceAll("'", "^"),
															chatInboxInfo.infoList.get(i).profile_pic);
													Log.e("record updated", "" + chatInboxInfo.infoList.get(i).message);
													dba.close();
												}
											} else {
												dba.close();
											}
											c.close();
										}
									} else {
										Log.e("inserted", "" + chatInboxInfo.infoList.get(i).message);
										// The insert branch uses the same field order and the same
										// apostrophe replacement as the update, with "1", "1" as
										// the leading arguments.
										dba.addMessage("1", "1", chatInboxInfo.infoList.get(i).id, chatInboxInfo.infoList.get(i).message_to, chatInboxInfo.infoList.get(i).message_by, chatInboxInfo.infoList.get(i).message.replaceAll("'", "^"), chatInboxInfo.infoList.get(i).image_path, chatInboxInfo.infoList.get(i).message_type, chatInboxInfo.infoList.get(i).message_id, chatInboxInfo.infoList.get(i).chat_id, chatInboxInfo.infoList.get(i).thumb_path,
												String.valueOf(chatInboxInfo.infoList.get(i).localtime), chatInboxInfo.infoList.get(i).chat_random_id, chatInboxInfo.infoList.get(i).first_name, chatInboxInfo.infoList.get(i).last_name, chatInboxInfo.infoList.get(i).display_name.replaceAll("'", "^"), chatInboxInfo.infoList.get(i).profile_pic);
										dba.close();
									}
									c1.close();
								} catch (Exception e) {
									e.printStackTrace();
								}

							}
						}

					}
				} catch (Exception e) {
				}

			}
		});
		msgrecieveThread.start();
	}

	/**
	 * doInBackground casts params[0] to Integer and params[1] to String. Callers must pass them in
	 * that order or a ClassCastException is thrown, and it always returns null, so onPostExecute
	 * receives null.
	 */
	public class DownloadWebPageTask extends AsyncTask<Object, Void, String> {
		int i = 0;
		String messageid;

		@Override
		protected String doInBackground(Object... params) {

			i = (Integer) params[0];
			messageid = (String) params[1];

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

	/**
	 * Runs the same insert-or-update merge as getChatList, but for a reply that the async HTTP
	 * client delivers instead of the blocking HttpUtility call.
	 */
	public class GetChatListResponseHandler extends AsyncHttpResponseHandler {

		@Override
		public void onStart() {

			super.onStart();
		}

		@Override
		public void onFinish() {
			// Completed the request (either success or failure)
			super.onFinish();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// Decoded with the platform default charset.
			String response = new String(responseBody);
			Log.e("service chatList", "" + response);

			// No try block wraps this parse or the status check, so malformed JSON or a missing
			// infoList throws out of onSuccess instead of being swallowed as in getChatList.
			chatInboxInfo = new Gson().fromJson(response, ChatInboxInfo.class);

			if (chatInboxInfo.status_code == 1) {
				if (chatInboxInfo.infoList.size() > 0) {
					dba = new DBAdapter(mcontext);

					for (int i = 0; i < chatInboxInfo.infoList.size(); i++) {

						Log.e("chat_id", "" + chatInboxInfo.infoList.get(i).chat_id);

						try {
							dba.open();
							// Deduplication by message_id works the same as in the thread path. A
							// zero count leads to an insert, and a nonzero count leads to the
							// second lookup.
							Cursor c1 = dba.getChatListUnique(chatInboxInfo.infoList.get(i).message_id);
							Log.e("cursor count in service", "" + c1.getCount());
							if (c1.getCount() > 0) {
								if (c1.moveToFirst()) {
									Cursor c = dba.getChatList("1", chatInboxInfo.infoList.get(i).message_id, "0");
									if (c.getCount() > 0) {
										Log.e("cursor count1 in serv", "" + c.getCount());

										if (c.moveToFirst()) {
											// The update path replaces apostrophes with "^" in
											// message and display_name before writing.
											dba.updateChatList("1", "1", "0", chatInboxInfo.infoList.get(i).id, chatInboxInfo.infoList.get(i).message_to, chatInboxInfo.infoList.get(i).message_by,
													chatInboxInfo.infoList.get(i).message.replaceAll("'", "^"), chatInboxInfo.infoList.get(i).image_path, chatInboxInfo.infoList.get(i).message_type,
													chatInboxInfo.infoList.get(i).message_id, chatInboxInfo.infoList.get(i).chat_id, chatInboxInfo.infoList.get(i).thumb_path,
													String.valueOf(chatInboxInfo.infoList.get(i).localtime), chatInboxInfo.infoList.get(i).chat_random_id, chatInboxInfo.infoList.get(i).first_name,
													chatInboxInfo.infoList.get(i).last_name, chatInboxInfo.infoList.get(i).display_name.replaceAll("'", "^"),
													chatInboxInfo.infoList.get(i).profile_pic);
											Log.e("record updated", "" + chatInboxInfo.infoList.get(i).message);
											dba.close();
										}
									} else {
										dba.close();
									}
									c.close();
								}
							} else {
								Log.e("inserted", "" + chatInboxInfo.infoList.get(i).message);
								// New rows get "1", "1" as the leading arguments, matching the
								// thread path.
								dba.addMessage("1", "1", chatInboxInfo.infoList.get(i).id, chatInboxInfo.infoList.get(i).message_to, chatInboxInfo.infoList.get(i).message_by, chatInboxInfo.infoList.get(i).message.replaceAll("'", "^"), chatInboxInfo.infoList.get(i).image_path, chatInboxInfo.infoList.get(i).message_type, chatInboxInfo.infoList.get(i).message_id, chatInboxInfo.infoList.get(i).chat_id, chatInboxInfo.infoList.get(i).thumb_path,
										String.valueOf(chatInboxInfo.infoList.get(i).localtime), chatInboxInfo.infoList.get(i).chat_random_id, chatInboxInfo.infoList.get(i).first_name, chatInboxInfo.infoList.get(i).last_name, chatInboxInfo.infoList.get(i).display_name.replaceAll("'", "^"), chatInboxInfo.infoList.get(i).profile_pic);
								dba.close();
							}
							c1.close();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}

			}
		}

		/**
		 * A failed request leaves the local database untouched, and nothing is retried.
		 */
		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {

		}

	}
}

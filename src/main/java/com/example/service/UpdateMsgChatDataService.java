/*
 * Refreshes the locally stored group messages and chat list from one combined server call, then
 * pushes the refreshed data to the message and chat screens through their static handlers.
 * onHandleIntent posts the saved user id and token, reads the single-line reply, and hands the
 * same text first to MessageTabResponse and then to ChatTabResponse. Each of those parses the
 * reply with Gson into its own model type. Both write through a DBAdapter held in the shared dba
 * field, opening and closing it around their writes. ChatTabResponse finishes by calling
 * getChatUserList, which rereads the whole chat table and sends it to ChatFragment.
 */
package com.example.service;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.example.Utils.Utils;
import com.example.adapter.DBAdapter;
import com.example.fragment.ChatFragment;
import com.example.fragment.HttpUtility;
import com.example.fragment.MessageFragment;
import com.example.object.ChatData;
import com.example.object.ChatListUserInfo;
import com.example.object.MessageData;
import com.example.object.MessageInfo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UpdateMsgChatDataService extends IntentService {
	/**
	 * Reassigned by each handler and by getChatUserList; the catch blocks close whichever adapter
	 * it holds when the exception occurs.
	 */
	DBAdapter dba;
	Map<String, String> parameter;
	MessageInfo messageInfo;
	ChatListUserInfo chatListUserInfo;
	private static final String TAG = "_____RESULT";

	public UpdateMsgChatDataService() {
		super(UpdateMsgChatDataService.class.getName());
	}

	/**
	 * Runs on the IntentService worker thread, which handles queued intents one at a time, so the
	 * blocking HTTP call stays off the UI thread.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {

		parameter = new HashMap<String, String>();
		parameter.put("user_id", Utils.getFromUserDefaults(
				UpdateMsgChatDataService.this, "param_valid_userid"));
		parameter.put("user_token", Utils.getFromUserDefaults(
				UpdateMsgChatDataService.this, "param_valid_usertoken"));
		// Gender is always sent as "0" here, whatever filter the user saved.
		parameter.put("gender", "0");

		String response = null;

		try {
			HttpUtility
					.sendPostRequest(
							"https://api.example/chat/index.php/webservice/combine_msg_chat",
							parameter);
			response = HttpUtility.readSingleLineRespone();
			// The message tab is processed before the chat tab, and both read the same string, so
			// the reply must carry the fields of both MessageInfo and ChatListUserInfo. If sending
			// or reading throws, neither runs.
			MessageTabResponse(response);
			ChatTabResponse(response);
		} catch (Exception e) {

		}

		// Reached after success and after any exception in the block above, so the connection is
		// released either way.
		HttpUtility.disconnect();
	}

	/**
	 * Turns each group message in the reply into a MessageData for the UI and a database row. A
	 * status_code other than 1 shows the server's msg instead, and an empty list sends nothing.
	 * Exceptions are printed and the adapter is closed.
	 */
	public void MessageTabResponse(String response) {
		try {
			System.out.println("====>" + response);
			ArrayList<MessageData> arrmsgtab = new ArrayList<MessageData>();
			Gson gson = new Gson();
			messageInfo = gson.fromJson(response,
					MessageInfo.class);
			dba = new DBAdapter(UpdateMsgChatDataService.this);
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
						messageData.thirdparty_id = messageInfo.groupMessageList.get(i).thirdparty_id;
						arrmsgtab.add(messageData);
						dba.open();
						Cursor c = null;
						try {
							c = dba.getMessageListUnique(messageInfo.groupMessageList
									.get(i).g_random_id);
							// Deleting before adding keeps one row per g_random_id: receiving the
							// same message twice replaces it instead of duplicating it.
							if (c.getCount() > 0) {
								if (c.moveToFirst()) {
									dba.deleteGroupMessage(messageInfo.groupMessageList
											.get(i).g_random_id);
								}
							}
						} finally {
							if (c != null) {
								c.close();
							}
						}
						// Argument order matters: last_update comes first, message time sixth, and
						// "1" ninth, the position where AddMessageActivity writes "0". Apostrophes
						// in the message and display name are stored as "^".
						dba.addMessageList(
								String.valueOf(messageInfo.groupMessageList
										.get(i).last_update),
								messageInfo.groupMessageList.get(i).g_id,
								messageInfo.groupMessageList.get(i).user_id,
								messageInfo.groupMessageList.get(i).g_massage
										.replaceAll("'", "^"),
								messageInfo.groupMessageList.get(i).g_image_path,
								String.valueOf(messageInfo.groupMessageList
										.get(i).g_msg_time),
								messageInfo.groupMessageList.get(i).display_name
										.replaceAll("'", "^"),
								messageInfo.groupMessageList.get(i).profile_pic,
								"1",
								messageInfo.groupMessageList.get(i).gender,
								messageInfo.groupMessageList.get(i).age,
								messageInfo.groupMessageList.get(i).location,
								messageInfo.groupMessageList.get(i).g_random_id);
						dba.close();
					}
					// Sent only after every message is stored; the handler gets the whole list as
					// msg.obj with what set to 58, the same code getChatUserList uses for
					// ChatFragment.
					Message msg = Message.obtain();
					msg.what = 58;
					msg.obj = arrmsgtab;
					MessageFragment.message_handler.sendMessage(msg);
				}
			} else {
				Toast.makeText(UpdateMsgChatDataService.this,
						messageInfo.msg, Toast.LENGTH_SHORT)
						.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (dba != null) {
				dba.close();
			}
		}
	}

	/**
	 * For each chat in the reply, either refreshes the chat-list row matched by chat_id or inserts
	 * a new one. Either way, the last-message text comes from the final row that getChatList
	 * returns for the creator and recipient pair.
	 */
	public void ChatTabResponse(String response) {
		try {
			System.out.println("====>" + response);
			logLargeString("====>" + response);
			Gson gson = new Gson();
			chatListUserInfo = gson.fromJson(response,
					ChatListUserInfo.class);
			if (chatListUserInfo.status_code == 1) {
				if (chatListUserInfo.infoList.size() > 0) {
					for (int i = 0; i < chatListUserInfo.infoList.size(); i++) {
						dba = new DBAdapter(UpdateMsgChatDataService.this);
						dba.open();
						Cursor c = dba
								.getChatUserListUnique(chatListUserInfo.infoList
										.get(i).chat_id);
						// Existing chat: its stored time is moved to last_update before the last
						// message is looked up.
						if (c.getCount() > 0) {
							if (c.moveToFirst()) {
								dba.updateChatUserListTime(String.valueOf(chatListUserInfo.infoList.get(i).last_update),chatListUserInfo.infoList.get(i).chat_id);

								Cursor c2 = dba
										.getChatList(
												chatListUserInfo.infoList
														.get(i).chat_created_by,
												chatListUserInfo.infoList
														.get(i).chat_created_to);
								Log.e("c2getcount", "" + c2.getCount());
								if (c2.getCount() > 0) {
									c2.moveToLast();

									Log.e("last message", ""
											+ c2.getString(6));
									// When column 8 of the final row is "0", column 6 is stored as
									// the last message; otherwise the literal "Image" is stored.
									// Column 12 is passed as the second argument in both cases.
									if (c2.getString(8).equals("0")) {
										dba.updateChatUserList(
												c2.getString(6),
												c2.getString(12),
												chatListUserInfo.infoList
														.get(i).chat_id);
									} else {
										dba.updateChatUserList(
												"Image",
												c2.getString(12),
												chatListUserInfo.infoList
														.get(i).chat_id);
									}
									dba.close();
								} else {
									dba.close();
								}
								c2.close();
							}
						} else {
							// New chat: if messages already exist for the pair, their last row
							// supplies columns 12 and 6 for the new row. Otherwise localtime from
							// the reply and an empty last message are used.
							Cursor c1 = dba.getChatList(
									chatListUserInfo.infoList.get(i).chat_created_by,
									chatListUserInfo.infoList.get(i).chat_created_to);
							if (c1.getCount() > 0) {
								c1.moveToLast();
								dba.addChatUserList(
										chatListUserInfo.infoList.get(i).location,
										chatListUserInfo.infoList.get(i).age,
										chatListUserInfo.infoList.get(i).gender,
										chatListUserInfo.infoList.get(i).chat_id,
										String.valueOf(chatListUserInfo.infoList
												.get(i).unread_count),
										c1.getString(12),
										chatListUserInfo.infoList.get(i).chat_created_by,
										chatListUserInfo.infoList.get(i).chat_created_to,
										chatListUserInfo.infoList.get(i).chat_random_id,
										chatListUserInfo.infoList.get(i).display_name
												.replaceAll("'", "^"),
										chatListUserInfo.infoList.get(i).m_no,
										chatListUserInfo.infoList.get(i).first_name,
										chatListUserInfo.infoList.get(i).last_name,
										chatListUserInfo.infoList.get(i).profile_pic,
										c1.getString(6),
										String.valueOf(chatListUserInfo.infoList.get(i).last_update));
								dba.close();
							}else{
								dba.open();
								dba.addChatUserList(
										chatListUserInfo.infoList.get(i).location,
										chatListUserInfo.infoList.get(i).age,
										chatListUserInfo.infoList.get(i).gender,
										chatListUserInfo.infoList.get(i).chat_id,
										String.valueOf(chatListUserInfo.infoList
												.get(i).unread_count),
										String.valueOf(chatListUserInfo.infoList
												.get(i).localtime),
										chatListUserInfo.infoList.get(i).chat_created_by,
										chatListUserInfo.infoList.get(i).chat_created_to,
										chatListUserInfo.infoList.get(i).chat_random_id,
										chatListUserInfo.infoList.get(i).display_name
												.replaceAll("'", "^"),
										chatListUserInfo.infoList.get(i).m_no,
										chatListUserInfo.infoList.get(i).first_name,
										chatListUserInfo.infoList.get(i).last_name,
										chatListUserInfo.infoList.get(i).profile_pic,
										"",
										String.valueOf(chatListUserInfo.infoList.get(i).last_update));
								dba.close();
							}
							c1.close();
						}
						c.close();
					}
					// Runs once after all chats are written, so ChatFragment receives the table in
					// its final state for this response.
					getChatUserList();
				}
			} else {
				Toast.makeText(UpdateMsgChatDataService.this,
						chatListUserInfo.msg,
						Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
			if (dba != null) {
				dba.close();
			}
		}
	}

	/**
	 * Reads every chat-user row into a ChatData by column position and sends the list to
	 * ChatFragment's handler; an empty table sends nothing. Columns 5, 6 and 16 are parsed as
	 * numbers, so a non-numeric value throws NumberFormatException, which ChatTabResponse's catch
	 * handles.
	 */
	public void getChatUserList() {

		ArrayList<ChatData> ArrChatData = new ArrayList<ChatData>();

		dba = new DBAdapter(UpdateMsgChatDataService.this);
		dba.open();
		Cursor c = dba.getChatUserList();
		if (c.getCount() > 0) {
			if (c.moveToFirst()) {
				do {
					ChatData cd = new ChatData();
					cd.location = c.getString(0);
					cd.age = c.getString(1);
					cd.gender = c.getString(2);
					cd.chat_id = c.getString(4);
					cd.username = c.getString(10);
					cd.profilepic = c.getString(14);
					cd.unreadcount = Integer.parseInt(c.getString(5));
					cd.localtime = Long.parseLong(c.getString(6));
					cd.lastmsg = c.getString(15);
					cd.chat_created_by = c.getString(7);
					cd.chat_created_to = c.getString(8);
					cd.last_update = Long.parseLong(c.getString(16));
					ArrChatData.add(cd);
				} while (c.moveToNext());
			}
			c.close();
			dba.close();

			Message msg = Message.obtain();
			msg.what = 58;
			msg.obj = ArrChatData;
			ChatFragment.chat_handler.sendMessage(msg);

		} else {
			c.close();
			dba.close();
		}
	}

	// Logs in chunks of 3000 characters so long responses are not truncated
	public void logLargeString(String str) {
		// Example: a 7000-character string logs 3000 characters and recurses on the remaining
		// 4000. That call logs 3000 more, and the final 1000 are logged in the else branch.
		if (str.length() > 3000) {
			Log.i(TAG, str.substring(0, 3000));
			logLargeString(str.substring(3000));
		} else {
			Log.i(TAG, str);
		}
	}
}

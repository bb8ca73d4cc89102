/*
 * An IntentService that, on its worker thread, posts the "Other_USer_Id" extra as user_id to the
 * last_update_user endpoint. It parses the reply into UpdateTimeInfo, and on status_code 1 sends
 * MessageListAdapter.Msg_Handle one message per entry, carrying the elapsed milliseconds since
 * that entry's last_update.
 */
package com.example.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Message;

import com.example.adapter.MessageListAdapter;
import com.example.fragment.HttpUtility;
import com.example.object.UpdateTimeInfo;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class LatsUpdateUserService extends IntentService {

	Map<String, String> parameter;

	UpdateTimeInfo updateTimeInfo;

	public LatsUpdateUserService() {
		super(LatsUpdateUserService.class.getName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		String response = null;
		try {
			String OtherUserId = intent.getStringExtra("Other_USer_Id");

			parameter = new HashMap<String, String>();
			parameter.put("user_id", OtherUserId);

			HttpUtility.sendPostRequest("https://chat-backend.example/app/chat/index.php/webservice/last_update_user", parameter);
			// If sending or reading throws, response stays null. Parsing below then fails inside
			// the second catch, and no message is sent.
			response = HttpUtility.readSingleLineRespone();
		} catch (Exception e) {
		}

		HttpUtility.disconnect();

		try {
			Message msg = Message.obtain();
			msg.getData().putString("Other_USer_Id", intent.getStringExtra("Other_USer_Id"));

			updateTimeInfo = new Gson().fromJson(response, UpdateTimeInfo.class);

			if (updateTimeInfo.status_code == 1) {

				for (int i = 0; i < updateTimeInfo.infoList.size(); i++) {

					// Elapsed time is the current time minus last_update, both in milliseconds.
					// For example, 10000 - 4000 gives 6000.
					long time = System.currentTimeMillis() -  updateTimeInfo.infoList.get(i).last_update;
					
					msg.what = 0x858; 
					msg.obj = time;

					// Message.obtain(msg) copies what, obj and the data bundle into a fresh
					// Message. Each entry therefore gets its own instance while the template is
					// reused.
					MessageListAdapter.Msg_Handle.sendMessage(Message.obtain(msg));
				}

			}
		} catch (Exception e) {

		}

	}

}

/*
 * When a broadcast arrives, the code checks for a connection and checks that the top activity of
 * the most recent task belongs to this app. Only when both hold does it post the current epoch
 * milliseconds, with the stored user id and token, to the last_update endpoint through
 * AsyncHttpClient. LastUpdateTimeResponseHandler carries that same timestamp and parses the reply
 * into AddMessageInfo.
 */
package com.example.service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.example.Utils.ConnectionDetector;
import com.example.Utils.Utils;
import com.example.adapter.DBAdapter;
import com.example.object.AddMessageInfo;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.apache.http.Header;

public class LastUpdateTimeReceiver extends BroadcastReceiver {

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
	AddMessageInfo addMessageInfo;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.mcontext = context;
		cd = new ConnectionDetector(mcontext);
		isInternetPresent = cd.isConnectingToInternet();

		// At most one task is requested, the most recent one. The get(0) calls below require that
		// list to be non-empty.
		ActivityManager mActivityManager = (ActivityManager) mcontext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskInfo = mActivityManager.getRunningTasks(1);
		Log.d("current task :", "CURRENT Activity ::" + taskInfo.get(0).topActivity.getClassName());
		ComponentName componentInfo = taskInfo.get(0).topActivity;

		// only report while this app's task is on top
		if (componentInfo.getPackageName().equalsIgnoreCase(context.getPackageName())) {
			// The package comparison above ignores case. Connectivity is checked only after the
			// foreground test passes.
			if (isInternetPresent) {
				// Wall-clock milliseconds since the epoch, sent without conversion.
				long last_update = System.currentTimeMillis();
				lastUpdateTime(last_update);
			}

		}

	}

	public void lastUpdateTime(long last_update) {
		RequestParams params = new RequestParams();
		params.put("user_id", Utils.getFromUserDefaults(mcontext, "param_valid_userid"));
		params.put("user_token", Utils.getFromUserDefaults(mcontext, "param_valid_usertoken"));
		params.put("last_update_time", last_update);
		Log.e("request params", "last_update_time=" + last_update);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(60 * 1000); // set max timeout to 60 seconds
		// The handler receives the timestamp that was sent, so its callbacks can tell which
		// request they belong to.
		client.post("https://chat-backend.example/app/chat/index.php/webservice/last_update", params, new LastUpdateTimeResponseHandler(last_update));
	}

	public class LastUpdateTimeResponseHandler extends AsyncHttpResponseHandler {
		long last_update;

		LastUpdateTimeResponseHandler(long last_update) {
			this.last_update = last_update;
		}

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
		public void onProgress(int bytesWritten, int totalSize) {
			super.onProgress(bytesWritten, totalSize);
			Log.e("progress", "" + bytesWritten);
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			// Decoded with the platform default charset. A null body or malformed JSON makes the
			// lines below throw.
			String response = new String(responseBody);
			Log.e("lastUpdate", "" + response);

			addMessageInfo = new Gson().fromJson(response, AddMessageInfo.class);
			dba = new DBAdapter(mcontext);
			if (addMessageInfo.status_code == 1) {
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {

		}

	}

}

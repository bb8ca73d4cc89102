/*
 * Shows a full-screen dialog where the user types a group message that is stored only in the local
 * database here. The close icon discards the input. Add rejects blank text, writes one row through
 * addMessageList filled from the user's saved profile, and finishes.
 */
package com.selvedex.secretchat;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.Toast;

import com.example.Utils.Utils;
import com.example.adapter.DBAdapter;

import java.util.UUID;

public class AddMessageActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dailogue_addmessage);
		getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		init();
	}
	
	// The message waits in MessageList with is_api "0" until AddGroupMessageReceiver posts it.
	public void init(){
		final EditText etMessage = (EditText) findViewById(R.id.etMessage);
		findViewById(R.id.ivclose).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.tvAdd).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String message = etMessage.getText().toString().trim();
				// Text is trimmed first, so whitespace-only input counts as empty; the toast
				// leaves the dialog open.
				if (message.equals("")) {
					Toast.makeText(AddMessageActivity.this, "Please Enter Message", Toast.LENGTH_SHORT).show();
					return;
				}
				// One timestamp fills both the last_update and message-time positions, matching
				// the argument order MessageTabResponse uses.
				String now = String.valueOf(System.currentTimeMillis());
				DBAdapter dba = new DBAdapter(AddMessageActivity.this);
				dba.open();
				// Group id, image path and age are left empty. "0" goes where server rows get "1",
				// and a new UUID fills the g_random_id position, which the service uses as its
				// replace key.
				dba.addMessageList(now, "", Utils.getFromUserDefaults(AddMessageActivity.this, "param_valid_userid"),
						message.replaceAll("'", "^"), "", now,
						Utils.getFromUserDefaults(AddMessageActivity.this, "valid_display_nmae").replaceAll("'", "^"),
						Utils.getFromUserDefaults(AddMessageActivity.this, "param_valid_profileimg"), "0",
						Utils.getFromUserDefaults(AddMessageActivity.this, "valid_gender"), "",
						Utils.getFromUserDefaults(AddMessageActivity.this, "valid_location"), UUID.randomUUID().toString());
				dba.close();
				finish();
			}
		});
	}
}

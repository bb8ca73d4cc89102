/*
 * Starts GCM, builds the email and password form, and opens MainActivity straight away when
 * preferences hold "is_login" as "1". A valid form posts the credentials and this device's GCM id
 * to the login endpoint asynchronously; LoginResponseHandler parses the JSON reply, stores the
 * returned profile in preferences and opens UpdateUserInformation or MainActivity, both with
 * request code 1. onActivityResult then reads their "logout" extra to decide whether this screen
 * closes or stays as the form.
 */
package com.selvedex.secretchat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.example.Utils.Parameter;
import com.example.Utils.Utils;
import com.example.gcm.GcmUtils;
import com.example.object.LoginInfo;
import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.InputStream;

import org.apache.http.Header;

/**
 * The launcher: opens MainActivity at once when signed in, else a sign-in form.
 */
public class LoginActivity extends ActionBarActivity {

    public static InputStream databaseInputStream;
    EditText etEmail, etPassword;
    Button btnLogin;
    LoginInfo loginInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        GcmUtils.initGCM(this);
        etEmail = (EditText) findViewById(R.id.etEmail);
        etPassword = (EditText) findViewById(R.id.etPassword);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = etEmail.getText().toString().trim();
                if (email.equals("") || !Utils.isValidEmailAddress(email)) {
                    Toast.makeText(LoginActivity.this, "Please Enter Valid Email Address", Toast.LENGTH_SHORT).show();
                } else if (etPassword.getText().toString().equals("")) {
                    Toast.makeText(LoginActivity.this, "Please Enter Password", Toast.LENGTH_SHORT).show();
                } else {
                    login(email, etPassword.getText().toString());
                }
            }
        });

        if (Utils.getFromUserDefaults(this, "is_login").equals("1")) {
            // The form stays underneath with request code 1, so returning from MainActivity goes
            // through onActivityResult.
            startActivityForResult(new Intent(this, MainActivity.class), 1);
            // Opened from a chat notification: the chat goes on top of the main screen.
            Bundle extras = getIntent().getExtras();
            // Needs m_type "personal_chat" and a non-empty other_user_id; all extras are copied,
            // so ChatInboxActivity reads its own keys from the notification's bundle.
            if (extras != null && "personal_chat".equals(extras.getString("m_type"))
                    && !"".equals(extras.getString("other_user_id", ""))) {
                Intent chat = new Intent(this, ChatInboxActivity.class);
                chat.putExtras(extras);
                startActivity(chat);
            }
        }
    }

    public void login(String email, String password) {
        RequestParams params = new RequestParams();
        params.put("email", email);
        params.put("password", password);
        // getRegistrationId gives "" when this device has no GCM registration yet, and the request
        // is still sent.
        params.put("device_token", GCMRegistrar.getRegistrationId(this));
        params.put("device_type", "android");
        AsyncHttpClient client = new AsyncHttpClient();
        // Connection and response timeouts of 60 seconds.
        client.setTimeout(60 * 1000);
        // Returns at once; LoginResponseHandler gets the result on the thread that started the
        // request.
        client.post(Parameter.LOGIN, params, new LoginResponseHandler());
    }

    public class LoginResponseHandler extends AsyncHttpResponseHandler {
        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
            // Decoded with the platform charset; a reply that is not JSON for LoginInfo makes Gson
            // throw here.
            loginInfo = new Gson().fromJson(new String(bytes), LoginInfo.class);
            if (loginInfo.StatusCode == 1) {
                // A null field removes its key, which getFromUserDefaults then reads back as "".
                Utils.saveToUserDefaults(LoginActivity.this, "param_valid_userid", loginInfo.UserId);
                Utils.saveToUserDefaults(LoginActivity.this, "param_valid_usertoken", loginInfo.UserToken);
                Utils.saveToUserDefaults(LoginActivity.this, "valid_email", loginInfo.Email);
                Utils.saveToUserDefaults(LoginActivity.this, "valid_display_nmae", loginInfo.DisplayName);
                Utils.saveToUserDefaults(LoginActivity.this, "valid_birthday", loginInfo.DOB);
                Utils.saveToUserDefaults(LoginActivity.this, "valid_gender", loginInfo.Gender);
                Utils.saveToUserDefaults(LoginActivity.this, "valid_phone", loginInfo.Phone);
                Utils.saveToUserDefaults(LoginActivity.this, "valid_location", loginInfo.Location);
                Utils.saveToUserDefaults(LoginActivity.this, "param_valid_profileimg", loginInfo.ProfilePic);
                Utils.saveToUserDefaults(LoginActivity.this, "param_valid_fname", loginInfo.FirstName);
                Utils.saveToUserDefaults(LoginActivity.this, "param_valid_lname", loginInfo.LastName);
                // A new user goes to UpdateUserInformation without is_login being set here.
                if ("1".equals(loginInfo.Is_new_user)) {
                    startActivityForResult(new Intent(LoginActivity.this, UpdateUserInformation.class), 1);
                } else {
                    Utils.saveToUserDefaults(LoginActivity.this, "is_login", "1");
                    startActivityForResult(new Intent(LoginActivity.this, MainActivity.class), 1);
                }
            } else {
                // Any status other than 1 shows the server's msg text.
                Toast.makeText(LoginActivity.this, loginInfo.msg, Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable throwable) {
            // Any failure, including an error status from the server, gets this connection
            // message.
            Toast.makeText(LoginActivity.this, "Please Check Your Internet Connection", Toast.LENGTH_SHORT).show();
        }
    }

    // "logout" "2" (back from the main screen) closes the app; "1" (logged out) leaves the form.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1 && data != null && "2".equals(data.getStringExtra("logout"))) {
            finish();
        } else if (requestCode == 1) {
            // Any other return with request code 1, including one with no data, keeps the email
            // and clears only the password.
            etPassword.setText("");
        }
    }
}

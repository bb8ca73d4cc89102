package com.selvedex.secretchat;

import android.content.Context;
import android.os.Looper;

import com.example.Utils.Utils;
import com.example.fragment.HttpUtility;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers: wait for the app's asynchronous work, talk to the stand-in web service, and sign
 * a user in as LoginActivity leaves it.
 */
public final class Jobs {

    public static final String API = "https://api.example/chat/index.php/webservice/";

    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
    }

    public static JSONObject post(String call, String... keyValues) throws Exception {
        Map<String, String> form = new LinkedHashMap<String, String>();
        for (int i = 0; i < keyValues.length; i += 2) {
            form.put(keyValues[i], keyValues[i + 1]);
        }
        HttpUtility.sendPostRequest(API + call, form);
        try {
            return new JSONObject(HttpUtility.readSingleLineRespone());
        } finally {
            HttpUtility.disconnect();
        }
    }

    /** The one timer thread that the action starts. */
    public static Thread timerStartedBy(Runnable action) {
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        action.run();
        List<Thread> started = new ArrayList<Thread>();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (!before.contains(thread) && thread.getName().startsWith("Timer-")) {
                started.add(thread);
            }
        }
        assertEquals(1, started.size());
        return started.get(0);
    }

    public static String newEmail() {
        return UUID.randomUUID() + "@example.com";
    }

    /** Signs in (registering a new email) and keeps what LoginActivity keeps; returns the reply. */
    public static JSONObject signIn(String email, String password) throws Exception {
        JSONObject user = post("login", "email", email, "password", password);
        Context context = RuntimeEnvironment.getApplication();
        Utils.saveToUserDefaults(context, "param_valid_userid", user.getString("user_id"));
        Utils.saveToUserDefaults(context, "param_valid_usertoken", user.getString("user_token"));
        Utils.saveToUserDefaults(context, "valid_display_nmae", user.getString("display_name"));
        Utils.saveToUserDefaults(context, "is_login", "1");
        return user;
    }

    public static String[] creds(JSONObject user) throws Exception {
        return new String[]{"user_id", user.getString("user_id"), "user_token", user.getString("user_token")};
    }

    /** The other user sends a chat message, as that user's app would. */
    public static void chat(JSONObject from, String toUserId, String text) throws Exception {
        post("add_chat_message", "user_id", from.getString("user_id"), "user_token", from.getString("user_token"),
                "message_to", toUserId, "message_id", UUID.randomUUID().toString(),
                "localtime", "" + System.currentTimeMillis(), "message", text, "message_type", "0");
    }

    /** The user posts to the group wall, as that user's app would. */
    public static void wall(JSONObject from, String text) throws Exception {
        post("group_massage_add", "user_id", from.getString("user_id"), "user_token", from.getString("user_token"),
                "g_massage", text, "g_random_id", UUID.randomUUID().toString(), "localtime", "" + System.currentTimeMillis());
    }
}

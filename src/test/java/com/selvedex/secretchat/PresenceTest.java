/*
 * Checks presence from both ends. LastUpdateTimeReceiver posts the signed-in user's last-update
 * time only while a task from the app's package is on top. Binding a MessageListAdapter row starts
 * LatsUpdateUserService for that row's user, and running it switches only that row's marker to
 * online. lastUpdateOf reads the server's stored time back through Jobs.
 */
package com.selvedex.secretchat;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.example.adapter.MessageListAdapter;
import com.example.object.MessageData;
import com.example.service.LastUpdateTimeReceiver;
import com.example.service.LatsUpdateUserService;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PresenceTest {

    Context app = RuntimeEnvironment.getApplication();

    private long lastUpdateOf(String userId) throws Exception {
        // Takes last_update from the first entry of "info"; a fresh account reads 0.
        return Jobs.post("last_update_user", "user_id", userId).getJSONArray("info").getJSONObject(0).getLong("last_update");
    }

    @Test
    public void receiverReportsPresenceOnlyWhileTheAppIsOnTop() throws Exception {
        JSONObject me = Jobs.signIn(Jobs.newEmail(), "pw");
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        // A launcher package on top means the app is in the background.
        task.topActivity = new ComponentName("com.android.launcher", "Top");
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setTasks(Collections.singletonList(task));
        new LastUpdateTimeReceiver().onReceive(app, new Intent(app, LastUpdateTimeReceiver.class));
        // A fixed wait rather than Jobs.await, since nothing may change here; the pause gives any
        // stray post time to land.
        Thread.sleep(500);
        assertEquals(0, lastUpdateOf(me.getString("user_id")));

        // The task object in the shadow's list is changed in place, so the receiver now sees the
        // app on top.
        task.topActivity = new ComponentName(app.getPackageName(), "Top");
        // Taken before onReceive, so any time the receiver posts is at least this value.
        long before = System.currentTimeMillis();
        new LastUpdateTimeReceiver().onReceive(app, new Intent(app, LastUpdateTimeReceiver.class));
        Jobs.await(() -> {
            try {
                return lastUpdateOf(me.getString("user_id")) >= before;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void serviceMarksTheRowOnline() throws Exception {
        JSONObject dev = Jobs.post("login", "email", "dev@example.com", "password", "dev-pass");
        Jobs.post("last_update", "user_id", dev.getString("user_id"), "user_token", dev.getString("user_token"),
                "last_update_time", "" + System.currentTimeMillis());
        Activity activity = Robolectric.setupActivity(Activity.class);
        MessageListAdapter adapter = new MessageListAdapter(activity);
        ArrayList<MessageData> rows = new ArrayList<>();
        // Two rows, the second for user "0", to show one row's presence does not leak into
        // another's.
        for (String userId : new String[]{dev.getString("user_id"), "0"}) {
            MessageData data = new MessageData();
            data.setuserid(userId);
            data.Username = "Dev";
            data.Message = "hi";
            data.ProfilePic = "";
            rows.add(data);
        }
        adapter.addAll(rows);
        View row = adapter.getView(0, null, new FrameLayout(activity));
        View online = row.findViewById(R.id.iv_online);
        // Before the service runs, a bound row shows offline.
        assertEquals(R.drawable.iv_offline, shadowOf(online.getBackground()).getCreatedFromResId());
        // Another user's row, bound after it, keeps its own marker.
        View other = adapter.getView(1, null, new FrameLayout(activity)).findViewById(R.id.iv_online);

        // Binding the row asks the service for that user's presence.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The row's user id travels in the "Other_USer_Id" extra.
        assertEquals(dev.getString("user_id"), started.getStringExtra("Other_USer_Id"));
        Robolectric.buildIntentService(LatsUpdateUserService.class, started).handleIntent();
        Jobs.await(() -> shadowOf(online.getBackground()).getCreatedFromResId() == R.drawable.iv_online);
        // The second row's marker is untouched by the first row's result.
        assertEquals(R.drawable.iv_offline, shadowOf(other.getBackground()).getCreatedFromResId());

        // Polling again stops the poll before it.
        Thread firstPoll = Jobs.timerStartedBy(() -> adapter.startTimer("0", (ImageView) other, 1));
        // Both polls watch user "0" in the same view; starting the second must end the first
        // poll's thread within the 5000 ms join while the second keeps running.
        Thread secondPoll = Jobs.timerStartedBy(() -> adapter.startTimer("0", (ImageView) other, 1));
        firstPoll.join(5000);
        assertFalse(firstPoll.isAlive());
        assertTrue(secondPoll.isAlive());
        // Finishing the activity closes the test.
        activity.finish();
    }
}

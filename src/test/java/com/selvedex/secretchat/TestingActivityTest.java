package com.selvedex.secretchat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.Utils.Constant;
import com.example.Utils.Utils;
import com.example.adapter.TestingAdapter;
import com.example.object.MessageData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProgressDialog;

import java.util.ArrayList;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TestingActivityTest {

    Context app = RuntimeEnvironment.getApplication();

    private void postAs(String email, String password, String text) throws Exception {
        Jobs.wall(Jobs.post("login", "email", email, "password", password), text);
    }

    @Test
    public void aRecycledRowStopsPollingForItsEarlierUser() throws Exception {
        Jobs.signIn(Jobs.newEmail(), "pw");
        Activity activity = Robolectric.setupActivity(Activity.class);
        ArrayList<MessageData> rows = new ArrayList<>();
        for (String userId : new String[]{"1", "2"}) {
            MessageData row = new MessageData();
            row.setuserid(userId);
            row.Username = "user " + userId;
            row.Message = "hi";
            row.ProfilePic = "";
            rows.add(row);
        }
        TestingAdapter adapter = new TestingAdapter(activity);
        adapter.addAll(rows);
        FrameLayout parent = new FrameLayout(activity);
        View[] row = new View[1];
        Thread firstPoll = Jobs.timerStartedBy(() -> row[0] = adapter.getView(0, null, parent));
        Thread secondPoll = Jobs.timerStartedBy(() -> adapter.getView(1, row[0], parent));
        firstPoll.join(5000);
        assertFalse(firstPoll.isAlive());
        assertTrue(secondPoll.isAlive());
        activity.finish();
    }

    @Test
    public void filteredWallLoadsOverHttpsIsKeptAndOpensAMessage() throws Exception {
        String fromBen = "ben's " + UUID.randomUUID();
        postAs("anna@example.com", "anna-pass", "from anna");
        postAs("ben@example.com", "ben-pass", fromBen);
        Jobs.signIn(Jobs.newEmail(), "pw");
        Utils.saveToUserDefaults(app, "param_valid_search_gender", "1");
        Constant.messsage = 0;
        TestingActivity activity = Robolectric.setupActivity(TestingActivity.class);
        assertNotNull(ShadowProgressDialog.getLatestDialog());
        final ListView list = (ListView) activity.findViewById(R.id.listMessage);
        Jobs.await(() -> list.getCount() > 0 && !ShadowProgressDialog.getLatestDialog().isShowing());
        for (int i = 0; i < list.getCount(); i++) {
            assertEquals("1", ((MessageData) list.getItemAtPosition(i)).Gender);
        }
        assertEquals(fromBen, ((MessageData) list.getItemAtPosition(0)).Message);

        // Offline, the same rows come from the table.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        TestingActivity offline = Robolectric.setupActivity(TestingActivity.class);
        ListView stored = (ListView) offline.findViewById(R.id.listMessage);
        assertEquals(list.getCount(), stored.getCount());

        ResolveInfo sharer = new ResolveInfo();
        sharer.activityInfo = new android.content.pm.ActivityInfo();
        sharer.activityInfo.packageName = "com.example.sharer";
        sharer.activityInfo.name = "Share";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), sharer);
        stored.performItemClick(null, 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(fromBen, ((TextView) dialog.findViewById(R.id.etMessage)).getText().toString());
        dialog.findViewById(R.id.tvAdd).performClick();
        Intent chooser = shadowOf(offline).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(fromBen, share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("com.example.sharer", share.getPackage());
    }
}

package com.selvedex.secretchat;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.TextView;

import com.example.Utils.Constant;
import com.example.Utils.Utils;
import com.example.object.MessageData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProgressDialog;

import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TestingActivityTest {

    Context app = RuntimeEnvironment.getApplication();

    private void postAs(String email, String password, String text) throws Exception {
        Jobs.wall(Jobs.post("login", "email", email, "password", password), text);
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

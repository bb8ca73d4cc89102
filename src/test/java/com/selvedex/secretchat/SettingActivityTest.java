/*
 * Checks the settings screen. The notification switch saves "1" (off, with the off drawable) and
 * then "" to "valid_notification". Logout clears the token and login flags, cancels all alarms,
 * empties the message table and returns "logout" "1". With no network, logout only shows a dialog
 * and leaves the user signed in.
 */
package com.selvedex.secretchat;

import android.app.AlarmManager;
import android.content.Context;
import android.net.ConnectivityManager;

import com.example.Utils.Utils;
import com.example.adapter.DBAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Test
    public void switchTurnsNotificationsOffAndOn() {
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        activity.findViewById(R.id.sw_switch).performClick();
        assertEquals("1", Utils.getFromUserDefaults(activity, "valid_notification"));
        assertEquals(R.drawable.notification_off, shadowOf(activity.findViewById(R.id.sw_switch).getBackground()).getCreatedFromResId());
        activity.findViewById(R.id.sw_switch).performClick();
        assertEquals("", Utils.getFromUserDefaults(activity, "valid_notification"));
    }

    @Test
    public void logoutClearsEverythingAndTellsTheCaller() throws Exception {
        Jobs.signIn(Jobs.newEmail(), "pw");
        // MainActivity is set up first so its alarms are scheduled and the empty-alarm check after
        // logout has something to catch.
        Robolectric.setupActivity(MainActivity.class);
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        DBAdapter dba = new DBAdapter(activity).open();
        // One message row, so an emptied table is visible after logout.
        dba.addMessageList("0", "", "1", "hi", "", "0", "A", "", "1", "1", "30", "X", "r-1");
        dba.close();

        activity.findViewById(R.id.layLogout).performClick();
        assertEquals("1", shadowOf(activity).getResultIntent().getStringExtra("logout"));
        assertTrue(activity.isFinishing());
        assertEquals("", Utils.getFromUserDefaults(activity, "param_valid_usertoken"));
        assertEquals("", Utils.getFromUserDefaults(activity, "is_login"));
        assertTrue(shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
        // The same adapter is reopened after its earlier close to count the table.
        dba.open();
        assertEquals(0, dba.GetTotalRecordExisttbl__MessageList());
        dba.close();
    }

    @Test
    public void offlineLogoutOnlySaysSo() throws Exception {
        Jobs.signIn(Jobs.newEmail(), "pw");
        SettingActivity activity = Robolectric.setupActivity(SettingActivity.class);
        // A null active network is how the screen sees being offline.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        activity.findViewById(R.id.layLogout).performClick();
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(activity.isFinishing());
        // The login flag stays "1", so nothing was cleared.
        assertEquals("1", Utils.getFromUserDefaults(activity, "is_login"));
    }
}

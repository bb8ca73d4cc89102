package com.selvedex.secretchat;

import android.content.Context;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.example.Utils.Utils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpdateUserInformationTest {

    private UpdateUserInformation fill(String dob, String phone, boolean signIn) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        if (signIn) {
            Jobs.signIn(Jobs.newEmail(), "pw");
        }
        Utils.saveToUserDefaults(app, "is_login", "");
        Utils.saveToUserDefaults(app, "valid_birthday", "1970-01-01");
        Utils.saveToUserDefaults(app, "valid_display_nmae", "");
        UpdateUserInformation activity = Robolectric.setupActivity(UpdateUserInformation.class);
        ((EditText) activity.findViewById(R.id.etusername)).setText("Dana Reyes");
        ((EditText) activity.findViewById(R.id.etEmail)).setText("new.name@example.com");
        ((EditText) activity.findViewById(R.id.etDOB)).setText(dob);
        ((EditText) activity.findViewById(R.id.etMobile)).setText(phone);
        ((RadioButton) activity.findViewById(R.id.genderFemale)).setChecked(true);
        ((Spinner) activity.findViewById(R.id.spCountry)).setSelection(3);
        activity.findViewById(R.id.iv_update).performClick();
        return activity;
    }

    @Test
    public void completedProfileIsSavedAndOpensMainScreen() throws Exception {
        UpdateUserInformation activity = fill("1990-05-17", "+15550100200", true);
        String country = ((Spinner) activity.findViewById(R.id.spCountry)).getSelectedItem().toString();
        final ShadowActivity shadow = shadowOf(activity);
        Jobs.await(() -> shadow.peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertEquals("2", Utils.getFromUserDefaults(activity, "valid_gender"));
        assertEquals("1990-05-17", Utils.getFromUserDefaults(activity, "valid_birthday"));
        assertEquals(country, Utils.getFromUserDefaults(activity, "valid_location"));
        assertEquals("1", Utils.getFromUserDefaults(activity, "is_login"));
        String myId = Utils.getFromUserDefaults(activity, "param_valid_userid");
        JSONObject other = Jobs.post("login", "email", "ben@example.com", "password", "ben-pass");
        JSONObject mine = Jobs.post("get_other_user_profile", "user_id", other.getString("user_id"),
                "user_token", other.getString("user_token"), "other_user_id", myId).getJSONObject("user_info");
        assertEquals("new.name@example.com", mine.getString("email"));
        assertEquals("Dana Reyes", mine.getString("display_name"));
        assertEquals("Dana Reyes", Utils.getFromUserDefaults(activity, "valid_display_nmae"));
        assertFalse(mine.has("user_token") || mine.has("password"));
    }

    @Test
    public void underEighteenOrShortPhoneIsRefused() throws Exception {
        Calendar now = Calendar.getInstance();
        // Seventeen years old, written unpadded as the form's own check writes dates.
        String young = (now.get(Calendar.YEAR) - 17) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DAY_OF_MONTH);
        assertNull(shadowOf(fill(young, "+15550100200", true)).getNextStartedActivity());
        assertEquals("Please Enter Age is Under 18 Years Old", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(fill("1990-05-17", "12345", true)).getNextStartedActivity());
        assertEquals("Please Enter Valid  Phone Number", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void wrongTokenIsAnsweredWithItsMessage() throws Exception {
        Jobs.signIn(Jobs.newEmail(), "pw");
        Utils.saveToUserDefaults(RuntimeEnvironment.getApplication(), "param_valid_usertoken", "stale");
        UpdateUserInformation activity = fill("1990-05-17", "+15550100200", false);
        Jobs.await(() -> "Invalid user token".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void compareDateCountsTheDayItselfAndUnpaddedDates() {
        assertTrue(Utils.CompareDate("2008-12-17", "2008-12-17"));
        assertTrue(Utils.CompareDate("2008-1-5", "2008-12-17"));
        assertFalse(Utils.CompareDate("2008-12-18", "2008-12-17"));
        assertFalse(Utils.CompareDate("not a date", "2008-12-17"));
    }
}

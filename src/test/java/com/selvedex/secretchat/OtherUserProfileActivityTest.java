/*
 * Opens a user's profile screen from intent extras, for a user who has just posted a fresh
 * last-update time. It checks the name and the "age | sex, location" line, and waits for the
 * presence poll to show the online marker. It then checks the chat button and the profile-link
 * menu item, and that destroying the activity stops the poll timer t.
 */
package com.selvedex.secretchat;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.TimerTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OtherUserProfileActivityTest {

    @Test
    public void profileShowsTheUserPollsPresenceAndOpensAChat() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        JSONObject anna = Jobs.post("login", "email", "anna@example.com", "password", "anna-pass");
        // A last update of the current time is what lets the presence poll report Anna as online.
        Jobs.post("last_update", "user_id", anna.getString("user_id"), "user_token", anna.getString("user_token"),
                "last_update_time", "" + System.currentTimeMillis());
        Intent intent = new Intent(app, OtherUserProfileActivity.class).putExtra("other_user_id", anna.getString("user_id"))
                .putExtra("username", "Anna Berg").putExtra("profile", "").putExtra("location", "Sweden")
                .putExtra("age", "31").putExtra("gender", "2").putExtra("message", "").putExtra("thirdparty_id", "anna.b");
        ActivityController<OtherUserProfileActivity> controller = Robolectric.buildActivity(OtherUserProfileActivity.class, intent).setup();
        OtherUserProfileActivity activity = controller.get();
        assertEquals("Anna Berg", ((TextView) activity.findViewById(R.id.tvUsername)).getText().toString());
        // Gender "2" shows as "F"; age and location come straight from the extras.
        assertEquals("31 | F, Sweden", ((TextView) activity.findViewById(R.id.tvSex)).getText().toString());
        // The marker is checked by the drawable resource its background was created from, once the
        // poll has updated it.
        Jobs.await(() -> shadowOf(activity.findViewById(R.id.iv_online).getBackground()).getCreatedFromResId() == R.drawable.iv_online);

        activity.findViewById(R.id.iv_Chat).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatInboxActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(anna.getString("user_id"), chat.getStringExtra("other_user_id"));

        // The menu item builds a view intent whose address ends in the thirdparty_id extra.
        shadowOf(activity).clickMenuItem(R.id.facebook);
        Intent facebook = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals("https://www.facebook.com/anna.b", facebook.getDataString());
        // Destroyed without a back press (rotation, the system): the polling stops.
        controller.pause().stop().destroy();
        // java.util.Timer throws IllegalStateException on schedule once cancelled, so this shows
        // destroy alone cancelled t.
        assertThrows(IllegalStateException.class, () -> activity.t.schedule(new TimerTask() {
            public void run() {
            }
        }, 0));
    }
}

package com.selvedex.secretchat;

import android.content.Intent;
import android.widget.EditText;

import com.example.Utils.Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    private LoginActivity submit(String email, String password) {
        LoginActivity activity = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) activity.findViewById(R.id.etEmail)).setText(email);
        ((EditText) activity.findViewById(R.id.etPassword)).setText(password);
        activity.findViewById(R.id.btnLogin).performClick();
        return activity;
    }

    @Test
    public void newUserSignsInAndCompletesProfile() {
        String email = Jobs.newEmail();
        final ShadowActivity shadow = shadowOf(submit(email, "secret"));
        Jobs.await(() -> shadow.peekNextStartedActivity() != null);
        assertEquals(UpdateUserInformation.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertEquals(email, Utils.getFromUserDefaults(RuntimeEnvironment.getApplication(), "valid_email"));
        assertTrue(Utils.getFromUserDefaults(RuntimeEnvironment.getApplication(), "param_valid_usertoken").length() > 0);
        assertEquals("", Utils.getFromUserDefaults(RuntimeEnvironment.getApplication(), "is_login"));
    }

    @Test
    public void knownUserGoesToMainScreenAndWrongPasswordIsRefused() {
        final ShadowActivity shadow = shadowOf(submit("anna@example.com", "anna-pass"));
        Jobs.await(() -> shadow.peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertEquals("Anna Berg", Utils.getFromUserDefaults(RuntimeEnvironment.getApplication(), "valid_display_nmae"));
        assertEquals("1", Utils.getFromUserDefaults(RuntimeEnvironment.getApplication(), "is_login"));

        Utils.saveToUserDefaults(RuntimeEnvironment.getApplication(), "is_login", "");
        final ShadowActivity wrong = shadowOf(submit("anna@example.com", "nope"));
        Jobs.await(() -> "Invalid email or password".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(wrong.getNextStartedActivity());
    }

    @Test
    public void malformedEmailOrEmptyPasswordSendsNothing() {
        assertNull(shadowOf(submit("not-an-email", "secret")).getNextStartedActivity());
        assertEquals("Please Enter Valid Email Address", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(submit("ben@example.com", "")).getNextStartedActivity());
        assertEquals("Please Enter Password", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signedInOpensMainAndANotificationOpensItsChat() {
        Utils.saveToUserDefaults(Robolectric.setupActivity(LoginActivity.class), "is_login", "1");
        Intent fromNotification = new Intent().putExtra("m_type", "personal_chat").putExtra("other_user_id", "2");
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class, fromNotification).setup();
        ShadowActivity shadow = shadowOf(controller.get());
        Intent chat = shadow.getNextStartedActivity();
        assertEquals(ChatInboxActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("2", chat.getStringExtra("other_user_id"));
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        // Back from the main screen closes the app.
        shadow.receiveResult(new Intent(controller.get(), MainActivity.class), android.app.Activity.RESULT_OK,
                new Intent().putExtra("logout", "2"));
        assertTrue(controller.get().isFinishing());
    }
}

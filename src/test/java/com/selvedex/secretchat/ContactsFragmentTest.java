package com.selvedex.secretchat;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.example.fragment.ContactsFragment;
import com.example.object.ContactData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ContactsFragmentTest {

    /** The phone's contacts: one that is also a chat, one that is not. */
    public static class PhoneContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{Phone.DISPLAY_NAME, Phone.NUMBER});
            cursor.addRow(new Object[]{"Carla from work", "+34600000003"});
            cursor.addRow(new Object[]{" Zed ", "+1 555 0100"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void chatsFromTheServiceAreMergedWithPhoneContacts() throws Exception {
        JSONObject me = Jobs.signIn(Jobs.newEmail(), "pw");
        JSONObject carla = Jobs.post("login", "email", "carla@example.com", "password", "carla-pass");
        Jobs.chat(carla, me.getString("user_id"), "hola");
        Robolectric.buildContentProvider(PhoneContacts.class).create("com.android.contacts");

        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ContactsFragment()).commitNow();
        final ListView list = (ListView) host.findViewById(R.id.listMessage);
        Jobs.await(() -> list.getCount() == 3);
        ContactData chat = (ContactData) list.getItemAtPosition(1);
        assertEquals("Carla Diaz", chat.username);
        ContactData phone = (ContactData) list.getItemAtPosition(2);
        assertEquals("Zed", phone.username);
        assertEquals("+15550100", phone.phonenum);
        assertFalse(phone.is_fromapi);

        list.performItemClick(null, 2, 2);
        assertNull(shadowOf(host).getNextStartedActivity());
        list.performItemClick(null, 1, 1);
        assertEquals(carla.getString("user_id"), shadowOf(host).getNextStartedActivity().getStringExtra("other_user_id"));
    }

    @Test
    public void withNoChatsThePhoneContactsAreListedAndLeavingEarlyIsSafe() throws Exception {
        JSONObject me = Jobs.signIn(Jobs.newEmail(), "pw");
        Robolectric.buildContentProvider(PhoneContacts.class).create("com.android.contacts");
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ContactsFragment()).commitNow();
        final ListView list = (ListView) host.findViewById(R.id.listMessage);
        Jobs.await(() -> list.getCount() == 3);
        assertEquals("Carla from work", ((ContactData) list.getItemAtPosition(1)).username);

        // The screen is left before the chat list arrives.
        JSONObject carla = Jobs.post("login", "email", "carla@example.com", "password", "carla-pass");
        Jobs.chat(carla, me.getString("user_id"), "hola");
        ContactsFragment left = new ContactsFragment();
        host.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, left).commitNow();
        host.getSupportFragmentManager().beginTransaction().remove(left).commitNow();
        long end = System.currentTimeMillis() + 2000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}

/*
 * Robolectric tests of the main screen, each starting from a sign-in through the Jobs helpers and
 * then building MainActivity. They check the three-page pager, the alarms and service started at
 * launch, toolbar hiding, and how a logout result from the settings screen is passed on. They also
 * check the group messages, chats and people tabs against what the server returns. The People tab
 * keeps its paging in static fields of UpdateContactFragment and the message and chat lists are
 * read through static adapters, so that state carries over between tests unless @Before resets it.
 * Robolectric does not run started services itself, so runStartedService takes the queued intent
 * and runs it before a test waits on the lists that service fills.
 */
package com.selvedex.secretchat;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.Utils.Utils;
import com.example.adapter.DBAdapter;
import com.example.contactadapter.UpdateContactAllUserListAdapter;
import com.example.fragment.ChatFragment;
import com.example.fragment.MessageFragment;
import com.example.fragment.UpdateContactFragment;
import com.example.object.ChatData;
import com.example.object.UsersDetails;
import com.example.service.UpdateMsgChatDataService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Application context shared by the database and preference calls below.
     */
    Context app = RuntimeEnvironment.getApplication();

    @Before
    public void freshPeopleTab() {
        // Back to the first page: next page 1, no page in flight (0) and no users gathered yet, so
        // paging left over from one test does not shift where the next test's People tab starts.
        UpdateContactFragment.PagNo = 1;
        UpdateContactFragment.Preveouse_PageNo = 0;
        UpdateContactFragment.FinalContactDataArray = new ArrayList<>();
    }

    /** Runs the service MainActivity started, as Android would. */
    private void runStartedService() {
        // getNextStartedService removes the intent from the shadow's queue, so each call takes one
        // start; the class check fails the test if launch started something else first.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(UpdateMsgChatDataService.class.getName(), started.getComponent().getClassName());
        // handleIntent runs the service's work on the test thread, and only after it do the lists
        // have server data to show.
        Robolectric.buildIntentService(UpdateMsgChatDataService.class, started).handleIntent();
    }

    @Test
    public void mainScreenShowsThreeTabsAndStartsTheBackgroundWork() throws Exception {
        Jobs.signIn(Jobs.newEmail(), "pw");
        // setup() takes the activity through create, start and resume, the same path a real launch
        // takes.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // The activity registers itself in the static mainActivity_obj during launch, where other
        // code can reach it.
        assertEquals(main, MainActivity.mainActivity_obj);
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        assertEquals(3, pager.getAdapter().getCount());
        // Page index 2 of the three is the contacts page, the one the People tab tests switch to.
        assertEquals("CONTACTS", pager.getAdapter().getPageTitle(2));
        // Launch schedules exactly four alarms; this count must be changed along with any alarm
        // added to or removed from startup.
        assertEquals(4, shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().size());
        runStartedService();

        main.hideToolbar();
        assertEquals(View.GONE, main.findViewById(R.id.tool_bar).getVisibility());
        main.showToolbar();
        assertEquals(View.VISIBLE, main.findViewById(R.id.tool_bar).getVisibility());

        // A logout in the settings is handed on; back gives "logout" "2".
        shadowOf(main).clickMenuItem(R.id.setting);
        // The settings screen is opened for a result, so the logout reply comes back through
        // receiveResult and MainActivity has to finish and copy "1" into its own result.
        ShadowActivity shadow = shadowOf(main);
        Intent settings = shadow.getNextStartedActivityForResult().intent;
        assertEquals(SettingActivity.class.getName(), settings.getComponent().getClassName());
        shadow.receiveResult(settings, Activity.RESULT_OK, new Intent().putExtra("logout", "1"));
        assertTrue(main.isFinishing());
        assertEquals("1", shadow.getResultIntent().getStringExtra("logout"));

        MainActivity again = Robolectric.setupActivity(MainActivity.class);
        again.onBackPressed();
        assertEquals("2", shadowOf(again).getResultIntent().getStringExtra("logout"));
    }

    @Test
    public void groupMessagesTabShowsWhatTheServiceFetched() throws Exception {
        // Ben posts to the wall; the random suffix makes this run's message tell apart from any
        // posted earlier, and the apostrophe exercises the stored "^" form.
        JSONObject ben = Jobs.post("login", "email", "ben@example.com", "password", "ben-pass");
        String text = "it's " + UUID.randomUUID();
        Jobs.wall(ben, text);
        Jobs.signIn(Jobs.newEmail(), "pw");
        Robolectric.setupActivity(MainActivity.class);
        runStartedService();
        // The newest message is expected first, at index 0 of the fragment's adapter.
        Jobs.await(() -> MessageFragment.messageListAdapter.getCount() > 0
                && text.equals(MessageFragment.messageListAdapter.getItem(0).Message));

        // Stored with "^" for the apostrophe and shown back with it.
        MainActivity reopened = Robolectric.setupActivity(MainActivity.class);
        ListView list = (ListView) reopened.findViewById(R.id.listMessage);
        // The ListView's adapter is read at position 1 for the message the fragment adapter holds
        // at 0, so one row sits ahead of the messages.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals(text, ((TextView) row.findViewById(R.id.tvMessage)).getText().toString());
        assertEquals("Ben O'Neil", ((TextView) row.findViewById(R.id.tvUsername)).getText().toString());
        // Tapping the picture opens the sender's profile keyed by the user id the server returned
        // at Ben's login.
        row.findViewById(R.id.ivMessageProfile).performClick();
        Intent profile = shadowOf(reopened).getNextStartedActivity();
        assertEquals(OtherUserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(ben.getString("user_id"), profile.getStringExtra("other_user_id"));
    }

    @Test
    public void chatsTabListsChatsAndOpensOne() throws Exception {
        // A fresh account has no chats, so Carla's single "hola" makes exactly one chat row.
        JSONObject me = Jobs.signIn(Jobs.newEmail(), "pw");
        JSONObject carla = Jobs.post("login", "email", "carla@example.com", "password", "carla-pass");
        Jobs.chat(carla, me.getString("user_id"), "hola");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        runStartedService();
        Jobs.await(() -> ChatFragment.chatListAdapter.getCount() == 1);

        // Position 1 again, for the same row offset as the message list.
        findChatList(main).performItemClick(null, 1, 1);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatInboxActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(carla.getString("user_id"), chat.getStringExtra("other_user_id"));
        assertEquals("Carla Diaz", chat.getStringExtra("username"));
    }

    /**
     * Finds the chat page among the pager's children by the type of its item at position 1 rather
     * than by id; if no page matches, the AssertionError fails the calling test.
     */
    private ListView findChatList(MainActivity main) {
        ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            if (child instanceof ListView && ((ListView) child).getItemAtPosition(1) instanceof ChatData) {
                return (ListView) child;
            }
        }
        throw new AssertionError("no chat list");
    }

    @Test
    public void peopleTabPagesUsersKeepsThemAndOpensAChat() throws Exception {
        Jobs.signIn(Jobs.newEmail(), "pw");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        // After page 1 arrives, PagNo has moved on to 2, the next page to ask for.
        Jobs.await(() -> UpdateContactFragment.DataArray.size() > 0 && UpdateContactFragment.PagNo == 2);
        DBAdapter dba = new DBAdapter(app).open();
        // Loaded users are also written to the database, so the table holds at least as many rows
        // as the in-memory list.
        assertTrue(dba.GetTotalRecordExist() >= UpdateContactFragment.DataArray.size());
        dba.close();

        // Grid position 3 opens DataArray.get(0), so three cells come before the first user.
        UpdateContactFragment.gridview.performItemClick(null, 3, 3);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatInboxActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(UpdateContactFragment.DataArray.get(0).userId, chat.getStringExtra("other_user_id"));
    }

    @Test
    public void aRecycledPeopleCellShowsItsNewUserAlsoWithTheSamePicture() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ArrayList<UsersDetails> users = new ArrayList<>();
        for (String name : new String[]{"Anna Berg", "Ben O'Neil"}) {
            UsersDetails user = new UsersDetails();
            // Ids "0" and "1" come from the list size at each step.
            user.userId = "" + users.size();
            user.displayName = name;
            user.gender = "1";
            user.age = "30";
            user.lastUpdate = "0";
            // Both users share one drawable picture, so only the text tells the two bindings
            // apart.
            user.profilePic = "drawable://" + R.drawable.profile;
            users.add(user);
        }
        UpdateContactAllUserListAdapter adapter = new UpdateContactAllUserListAdapter(activity);
        adapter.addAll(users);
        GridView grid = new GridView(activity);
        // The cell built for user 0 is passed back as the view to reuse for user 1; only the first
        // name, "Ben", may show.
        View cell = adapter.getView(1, adapter.getView(0, null, grid), grid);
        assertEquals("Ben", ((TextView) cell.findViewById(R.id.username)).getText().toString());
    }

    @Test
    public void peopleTabStopsAtTheLastPage() throws Exception {
        Jobs.signIn(Jobs.newEmail(), "pw");
        // With the search country set, the first page holds one user, Ben, and page 2 comes back
        // empty.
        Utils.saveToUserDefaults(app, "param_valid_search_country_name", "Ireland");
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2);
        Jobs.await(() -> UpdateContactFragment.PagNo == 2);
        assertEquals(1, UpdateContactFragment.DataArray.size());
        assertEquals("Ben O'Neil", UpdateContactFragment.DataArray.get(0).displayName);

        // Page 2 is past the end: the page number stays, so the end of the grid asks for it again.
        UpdateContactFragment people = (UpdateContactFragment) main.getSupportFragmentManager().getFragments().get(2);
        // The call marks page 2 as in flight at once (Preveouse_PageNo 2); the empty reply then
        // drops it to 1 and leaves PagNo at 2.
        people.GetAllUSerFromService();
        assertEquals(2, UpdateContactFragment.Preveouse_PageNo);
        Jobs.await(() -> UpdateContactFragment.Preveouse_PageNo == 1);
        assertEquals(2, UpdateContactFragment.PagNo);
        assertEquals(1, UpdateContactFragment.DataArray.size());

        // So does a page request that times out.
        UpdateContactFragment.Preveouse_PageNo = 2;
        // The failure handler is called directly with status 0 and no headers or body; a timeout
        // must undo the in-flight mark the same way an empty page does.
        people.new GetContactAllUserListHandler().onFailure(0, null, null, new SocketTimeoutException());
        assertEquals(1, UpdateContactFragment.Preveouse_PageNo);
    }
}

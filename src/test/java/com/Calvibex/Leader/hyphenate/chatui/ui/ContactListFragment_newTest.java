package com.Calvibex.Leader.hyphenate.chatui.ui;

import static com.Calvibex.Leader.TestEnv.WEB;
import static com.Calvibex.Leader.TestEnv.await;
import static com.Calvibex.Leader.TestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.Calvibex.Leader.CalviBexApp;
import com.Calvibex.Leader.R;
import com.Calvibex.Leader.TestEnv;
import com.Calvibex.Leader.customer.PinnedHeaderExpandableListView;
import com.Calvibex.Leader.entrys.ContactGroup;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.hyphenate.easeui.EaseUI;
import com.mogujie.tt.ui.activity.MessageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import stubs.WebStandIn;

@RunWith(RobolectricTestRunner.class)
public class ContactListFragment_newTest {

    /**
     * Two classes with three children in all. The second child has an empty image URL and the
     * four-digit number "8123", which drives the invalid-number path. The first child's image URL
     * is checked in the registration test.
     */
    private static final String CLASSES = "[{\"classid\":\"7\",\"classname\":\"大一班\",\"classbaby\":["
            + "{\"n_id\":\"501\",\"uid\":\"201\",\"babyname\":\"小明\",\"sex\":\"男\",\"imageurl\":\"http://img.example/m.png\",\"fmobile\":\"13800138000\",\"jh\":\"1\",\"powerid\":\"0\"},"
            + "{\"n_id\":\"502\",\"uid\":\"202\",\"babyname\":\"小红\",\"sex\":\"女\",\"imageurl\":\"\",\"fmobile\":\"8123\",\"jh\":\"1\",\"powerid\":\"0\"}]},"
            + "{\"classid\":\"8\",\"classname\":\"中二班\",\"classbaby\":["
            + "{\"n_id\":\"503\",\"uid\":\"203\",\"babyname\":\"大伟\",\"sex\":\"男\",\"imageurl\":\"\",\"fmobile\":\"13900139000\",\"jh\":\"1\",\"powerid\":\"0\"}]}]";

    private CalviBexApp app;
    private FragmentActivity host;
    /**
     * Set by open, and read by child and clickChild, so open must run first.
     */
    private PinnedHeaderExpandableListView list;

    @Before
    public void session() {
        app = TestEnv.principal();
        TestEnv.https();
        // Each test starts with no user profile provider on the shared EaseUI instance.
        EaseUI.getInstance().setUserProfileProvider(null);
    }

    /** Hosts the fragment as its tab does and waits until the directory is shown. */
    private void open(int classes) {
        // setup takes the host through resume, and commitNow then attaches the fragment
        // synchronously, so its views can be found right after.
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new ContactListFragment_new()).commitNow();
        list = host.findViewById(R.id.contacts_expandablelistView);
        // The directory arrives asynchronously, so open returns only once the adapter holds the
        // expected number of classes.
        waitUntil(() -> list.getExpandableListAdapter().getGroupCount() == classes);
    }

    private View child(int group, int child) {
        // Passing no convertView makes the adapter build a fresh row, whose text can be read
        // without the row being on screen.
        return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The group is expanded first so the child gets a flat list position. The method then waits
     * until that row is laid out, measured from the first visible position, before clicking it.
     */
    private void clickChild(int group, int child) {
        list.expandGroup(group);
        int flat = list.getFlatListPosition(PinnedHeaderExpandableListView.getPackedPositionForChild(group, child));
        waitUntil(() -> list.getChildAt(flat - list.getFirstVisiblePosition()) != null);
        shadowOf(list).performItemClick(flat);
    }

    @Test
    public void showsTheDirectoryByClassWithPhonesAndRefreshes() {
        // The answer is registered before open because the fragment requests the directory as soon
        // as it is created.
        WEB.answer("GetLeaderDirectories", "{\"ds\":" + CLASSES + "}");
        open(2);
        WebStandIn.Request asked = WEB.last("GetLeaderDirectories");
        assertEquals("100", asked.field("uid"));
        assertEquals("9,pw", asked.field("synnum"));
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Each group label is the class name followed by its child count in brackets, e.g. 大一班
        // with two children gives "大一班(2)".
        assertEquals("大一班(2)", text(adapter.getGroupView(0, false, null, list), R.id.group_text));
        assertEquals("中二班(1)", text(adapter.getGroupView(1, false, null, list), R.id.group_text));
        assertEquals("小明", text(child(0, 0), R.id.child_name));
        // An eleven-digit number is shown in groups of 3, 4 and 4, so "13800138000" becomes "138
        // 0013 8000". The four-digit "8123" on the next line is shown unchanged.
        assertEquals("138 0013 8000", text(child(0, 0), R.id.tv_haoma));
        assertEquals("8123", text(child(0, 1), R.id.tv_haoma));
        // The loaded directory is also stored on the app, one entry per class.
        assertEquals(2, app.getContactList().size());
        // Nicknames are registered with EaseUI under the child's n_id, so "503" resolves to 大伟.
        assertEquals("大伟", EaseUI.getInstance().getNick("503"));

        // The phone button first asks for confirmation with the raw number, and only the positive
        // button starts an ACTION_CALL with a tel: URI.
        child(0, 0).findViewById(R.id.phonebutton).performClick();
        AlertDialog call = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("13800138000", shadowOf(call).getMessage().toString());
        call.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent dial = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:13800138000", dial.getDataString());
        // For the short number, an error dialog appears instead of a confirmation.
        child(0, 1).findViewById(R.id.phonebutton).performClick();
        assertEquals("号码格式不正确", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        // The refresh answer replaces the whole directory with one empty class.
        WEB.answer("GetLeaderDirectories", "{\"ds\":[{\"classid\":\"9\",\"classname\":\"小三班\",\"classbaby\":[]}]}");
        PtrClassicFrameLayout ptr = host.findViewById(R.id.contacts_ptrlayout);
        ptr.autoRefresh();
        waitUntil(() -> WEB.count("GetLeaderDirectories") == 2 && list.getExpandableListAdapter().getGroupCount() == 1);
        // The same adapter object is read again, so the reload updates the adapter in place; the
        // empty class shows "(0)".
        assertEquals("小三班(0)", text(adapter.getGroupView(0, false, null, list), R.id.group_text));
        // The pull-to-refresh indicator must stop once the reload has finished.
        waitUntil(() -> !ptr.isRefreshing());
    }

    @Test
    public void searchesByAChildsNameAndCancels() {
        WEB.answer("GetLeaderDirectories", "{\"ds\":" + CLASSES + "}");
        open(2);
        EditText box = host.findViewById(R.id.me_contacts_search);
        View results = host.findViewById(R.id.search_bg);
        View cancel = host.findViewById(R.id.cancleserch);
        InputMethodManager imm = (InputMethodManager) host.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Tapping the search box swaps the grouped list for the search overlay and raises the soft
        // keyboard.
        box.performClick();
        assertEquals(View.VISIBLE, results.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
        assertTrue(shadowOf(imm).isSoftInputVisible());

        // Matching is by child name, so "红" keeps only 小红 out of the three children.
        box.setText("红");
        ListView found = host.findViewById(R.id.searchResultlistview);
        assertEquals(1, found.getAdapter().getCount());
        assertEquals("小红", text(found.getAdapter().getView(0, null, found), R.id.child_name));
        // The result row must be laid out before the shadow can click it.
        waitUntil(() -> found.getChildCount() == 1);
        shadowOf(found).performItemClick(0);
        // The IM check sends the child's uid (202), not its n_id.
        assertEquals("202", await("judge_user_regist_or_not").field("user_name"));

        // Cancel clears the text, hides the overlay and the cancel button, brings the list back
        // and hides the keyboard.
        cancel.performClick();
        waitUntil(() -> !shadowOf(imm).isSoftInputVisible());
        assertEquals("", box.getText().toString());
        assertEquals(View.GONE, results.getVisibility());
        assertEquals(View.GONE, cancel.getVisibility());
        assertEquals(View.VISIBLE, list.getVisibility());
    }

    @Test
    public void aChildInIMOpensTheChatAndOneNotInIMIsRefused() {
        WEB.answer("GetLeaderDirectories", "{\"ds\":" + CLASSES + "}");
        open(2);
        // Code 1 means the user is in IM; the user id in the answer, 57, becomes the chat peer.
        WEB.answer("judge_user_regist_or_not", "{\"code\":1,\"user\":{\"id\":\"57\",\"nick\":\"小明\"}}");
        clickChild(0, 0);
        assertEquals("201", await("judge_user_regist_or_not").field("user_name"));
        waitUntil(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent chat = shadowOf(host).getNextStartedActivity();
        assertEquals(MessageActivity.class.getName(), chat.getComponent().getClassName());
        // The session key joins a "1_" prefix to the peer id, giving "1_57".
        assertEquals("1_57", chat.getStringExtra(MessageActivity.KEY_SESSION_KEY));
        assertEquals(57, chat.getIntExtra(MessageActivity.KEY_PEER_ID, 0));
        assertEquals("小明", chat.getStringExtra(MessageActivity.KEY_NAME));

        // Code 0 means the user is not in IM, so a toast is shown and no activity starts.
        WEB.answer("judge_user_regist_or_not", "{\"code\":0}");
        clickChild(0, 1);
        waitUntil(() -> "该用户没有开通".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("202", WEB.last("judge_user_regist_or_not").field("user_name"));
        assertEquals(null, shadowOf(host).getNextStartedActivity());
    }

    @Test
    public void registersEachChildWithTheIMWebOnce() {
        // The kindergarten and grade ids stored under the "LoginActivity" preferences are copied
        // into every registration request.
        app.getSharedPreferences("LoginActivity", Context.MODE_PRIVATE).edit()
                .putString("kindergarten_id", "12").putString("grade_id", "3").commit();
        WEB.answer("GetLeaderDirectories", "{\"ds\":" + CLASSES + "}");
        open(2);
        // Registration runs after the load, once for each of the three children across both
        // classes.
        waitUntil(() -> WEB.count("teamtalk_regist_with_kindergarten") == 3);
        await("GetLeaderDirectories");
        // The registrations do not make the fragment reload the directory, so it is asked for
        // exactly once.
        assertEquals(1, WEB.count("GetLeaderDirectories"));
        assertEquals(3, WEB.count("teamtalk_regist_with_kindergarten"));
        WebStandIn.Request ming = null;
        for (WebStandIn.Request r : WEB.requests()) {
            // Registrations are keyed by n_id, so "501" picks 小明's request.
            if ("501".equals(r.field("user_name"))) {
                ming = r;
            }
        }
        assertEquals("小明", ming.field("nick_name"));
        // The nickname is also sent as pinyin, 小明 giving "xiaoming".
        assertEquals("xiaoming", ming.field("nick_name_pinyin"));
        assertEquals("3", ming.field("app_type"));
        assertEquals("http://img.example/m.png", ming.field("head_img"));
        assertEquals("12", ming.field("kindergarten_id"));
        assertEquals("3", ming.field("grade_id"));
    }

    @Test
    public void aKeptDirectoryIsShownWithoutAskingAndSurvivesAFailedRefresh() {
        List<ContactGroup> kept = new Gson().fromJson(CLASSES, new TypeToken<List<ContactGroup>>() {
        }.getType());
        // With a directory already kept on the app, the fragment shows it without asking the web.
        app.setContactList(new ArrayList<>(kept));
        open(2);
        // A fixed 300 ms window of wall-clock time gives any request that would be made a chance
        // to appear before the count is checked.
        long end = System.currentTimeMillis() + 300;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertEquals(0, WEB.count("GetLeaderDirectories"));
        assertEquals("大伟", text(child(1, 0), R.id.child_name));

        PtrClassicFrameLayout ptr = host.findViewById(R.id.contacts_ptrlayout);
        // No answer is registered for this refresh, so the two kept classes stay on screen and no
        // child is registered.
        ptr.autoRefresh();
        await("GetLeaderDirectories");
        waitUntil(() -> !ptr.isRefreshing());
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertFalse(WEB.count("teamtalk_regist_with_kindergarten") > 0);
    }
}

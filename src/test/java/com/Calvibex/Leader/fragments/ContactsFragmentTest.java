/*
 * Tests the contacts tab of the main screen. openContactsTab() answers the teacher and class
 * lists, switches to the tab and finds the ContactsFragment's view. It then waits until the
 * expandable list has three groups: principal, teachers and one class. The tests check group
 * captions and child rows, and that the class list is not fetched again. They also cover short
 * numbers, search and its hiding of the main bars, and the call confirmation. Last, they check
 * which screen a tapped person opens: a chat for others, the profile for the signed-in user.
 */
package com.Calvibex.Leader.fragments;

import static com.Calvibex.Leader.TestEnv.WEB;
import static com.Calvibex.Leader.TestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.Calvibex.Leader.R;
import com.Calvibex.Leader.TestEnv;
import com.Calvibex.Leader.activitys.MeInformation;
import com.Calvibex.Leader.activitys.TableActivity;
import com.Calvibex.Leader.hyphenate.chatui.ui.ChatActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ContactsFragmentTest {

    private TableActivity main;
    private View tab;
    private ExpandableListView list;

    /** The contacts tab of the main screen, once both lists have come. */
    @Before
    public void openContactsTab() {
        TestEnv.principal();
        // Uid 100 is the signed-in user, so that record fills the principal group and later opens
        // MeInformation instead of a chat.
        WEB.answer("GetTeacherByT", "[{\"uid\":\"100\",\"truename\":\"王园长\",\"title\":\"园长\",\"imageurl\":\"\",\"fmobile\":\"13800000001\"},"
                + "{\"uid\":\"101\",\"truename\":\"李老师\",\"title\":\"教师\",\"imageurl\":\"\",\"fmobile\":\"13900000002\"}]");
        // jh 0 and 1 make the unlive marker show on one child only, and the first child's
        // three-digit fmobile is the one the call test rejects.
        WEB.answer("GetClassBabyByTeacher", "[{\"classid\":\"7\",\"classname\":\"大一班\",\"classbaby\":["
                + "{\"uid\":\"201\",\"babyname\":\"小明\",\"imageurl\":\"\",\"fmobile\":\"123\",\"jh\":\"0\"},"
                + "{\"uid\":\"202\",\"babyname\":\"小红\",\"imageurl\":\"\",\"fmobile\":\"13700000003\",\"jh\":\"1\"}]}]");
        // a finger's touch mode: a cleared search box keeps no focus
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        main = Robolectric.buildActivity(TableActivity.class).setup().get();
        main.findViewById(R.id.table_tab_contacts).performClick();
        // The fragment is added by a transaction after the click, so its view is polled until it
        // exists.
        waitUntil(() -> {
            for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof ContactsFragment) tab = f.getView();
            }
            return tab != null;
        });
        list = tab.findViewById(R.id.contacts_expandablelistView);
        // both lists have come once the principal's group is counted and the class is there
        waitUntil(() -> WEB.count("GetClassBabyByTeacher") == 2 && list.getExpandableListAdapter().getGroupCount() == 3
                && text(list.getExpandableListAdapter().getGroupView(0, true, null, list), R.id.group_text).equals("园长(1)"));
    }

    /**
     * Passing a reuse view mirrors the adapter's recycling of rows.
     */
    private View child(int group, int child, View reuse) {
        return list.getExpandableListAdapter().getChildView(group, child, false, reuse, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void showsPrincipalTeachersAndClassesLoadedOnce() {
        ExpandableListAdapter a = list.getExpandableListAdapter();
        // Each caption is the group name plus its child count in parentheses.
        assertEquals("园长(1)", text(a.getGroupView(0, true, null, list), R.id.group_text));
        assertEquals("教师列表(1)", text(a.getGroupView(1, true, null, list), R.id.group_text));
        assertEquals("大一班(2)", text(a.getGroupView(2, true, null, list), R.id.group_text));
        View teacher = child(1, 0, null);
        assertEquals("李老师", text(teacher, R.id.child_name));
        // An 11-digit number shows in groups of 3, 4 and 4 separated by spaces.
        assertEquals("139 0000 0002", text(teacher, R.id.tv_haoma));
        View boy = child(2, 0, null);
        // Children of a class group carry the student label in place of a title.
        assertEquals(" (学生)", text(boy, R.id.tv_zhicheng));
        assertEquals(View.VISIBLE, boy.findViewById(R.id.unlive).getVisibility());
        // Reusing the first child's row for the second checks that the unlive marker is hidden
        // again and not left over.
        View girl = child(2, 1, boy);
        assertEquals("小红", text(girl, R.id.child_name));
        assertEquals(View.GONE, girl.findViewById(R.id.unlive).getVisibility());
        // Waiting half a second gives any repeated load time to happen, so the count still being 2
        // shows no further fetch.
        long end = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > end);
        assertEquals(2, WEB.count("GetClassBabyByTeacher"));
    }

    @Test
    public void numbersShorterThanSevenDigitsShowWhole() {
        // Numbers under seven digits skip the grouping and show whole.
        WEB.answer("GetTeacherByT", "[{\"uid\":\"100\",\"truename\":\"王园长\",\"title\":\"园长\",\"fmobile\":\"6688\"},"
                + "{\"uid\":\"101\",\"truename\":\"李老师\",\"title\":\"教师\",\"fmobile\":\"6689\"}]");
        for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            // getmessage() reloads both lists, which raises the class request count to 3.
            if (f instanceof ContactsFragment) ((ContactsFragment) f).getmessage();
        }
        waitUntil(() -> WEB.count("GetClassBabyByTeacher") == 3 && text(child(1, 0, null), R.id.tv_haoma).equals("6689"));
        assertEquals("6688", text(child(0, 0, null), R.id.tv_haoma));
        EditText search = tab.findViewById(R.id.me_contacts_search);
        search.requestFocus();
        search.setText("李");
        assertEquals("6689", TestEnv.cell(tab.findViewById(R.id.searchResultlistview), 0, R.id.tv_haoma));
    }

    @Test
    public void searchFiltersHidesTheBarsAndOpensChatOrMe() {
        EditText search = tab.findViewById(R.id.me_contacts_search);
        search.requestFocus();
        // Focusing the search box hides the main screen's top bar.
        waitUntil(() -> main.findViewById(R.id.table_top).getVisibility() == View.GONE);
        search.setText("李");
        ListView results = tab.findViewById(R.id.searchResultlistview);
        assertEquals(1, results.getAdapter().getCount());
        assertEquals("李老师", TestEnv.cell(results, 0, R.id.child_name));
        // Tapping the only result, the teacher, opens the chat with that teacher's uid as userId.
        results.performItemClick(null, 0, 0);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("101", chat.getStringExtra("userId"));
        // Searching for the signed-in user's own record opens the profile screen instead.
        search.setText("王");
        results.performItemClick(null, 0, 0);
        assertEquals(MeInformation.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        // Cancelling the search brings the bars back and hides the search background.
        tab.findViewById(R.id.cancleserch).performClick();
        waitUntil(() -> main.findViewById(R.id.table_top).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, tab.findViewById(R.id.search_bg).getVisibility());
    }

    @Test
    public void theCallButtonAsksThenCalls() {
        // The class group's first child has a three-digit number, which fails the format check, so
        // the dialog shows an error instead of the number.
        child(2, 0, null).findViewById(R.id.phonebutton).performClick();
        assertEquals("号码格式不正确", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        child(1, 0, null).findViewById(R.id.phonebutton).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("13900000002", shadowOf(dialog).getMessage().toString());
        // Confirming starts a CALL intent with a tel: URI of the shown number.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Intent[] started = new Intent[1];
        // The one-element array lets the lambda keep the intent it polled.
        waitUntil(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null);
        Intent call = started[0];
        assertEquals("android.intent.action.CALL", call.getAction());
        assertEquals("tel:13900000002", call.getDataString());
    }

    @Test
    public void aPersonOpensTheChatAndOneselfOpensMe() {
        // Both groups are expanded so that getFlatListPosition can resolve their children to rows.
        list.expandGroup(1);
        list.expandGroup(0);
        click(1, 0);
        Intent chat = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("101", chat.getStringExtra("userId"));
        click(0, 0);
        assertEquals(MeInformation.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    private void click(int group, int child) {
        // The packed child position is turned into the flat row index that performItemClick
        // expects.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        list.performItemClick(null, flat, 0);
    }
}

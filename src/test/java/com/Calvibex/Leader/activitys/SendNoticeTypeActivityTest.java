/*
 * Tests the recipient picker used for notices and for group creation. Staff from GetTeacherByT are
 * split by title into a principal group and a teacher group, and GetBabyByComid adds one group per
 * class with its children. The picked ids are joined with commas into "idList" for the next
 * screen, and a check-all box picks everyone. With the "activity" extra set to true, the same
 * picker creates a group instead: it needs a name and at least three members, then posts
 * AddGroupPeople and finishes on reply "1". The helpers are static so that other tests can drive
 * this picker.
 */
package com.Calvibex.Leader.activitys;

import static com.Calvibex.Leader.TestEnv.WEB;
import static com.Calvibex.Leader.TestEnv.await;
import static com.Calvibex.Leader.TestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.Calvibex.Leader.R;
import com.Calvibex.Leader.TestEnv;
import com.Calvibex.Leader.entrys.Classmate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SendNoticeTypeActivityTest {

    /**
     * Queues two staff (one principal, one teacher) and one class of two children.
     */
    static void staffAndClasses() {
        WEB.answer("GetTeacherByT", "[{\"uid\":\"100\",\"truename\":\"王园长\",\"title\":\"园长\"},{\"uid\":\"5\",\"truename\":\"张老师\",\"title\":\"教师\"}]");
        WEB.answer("GetBabyByComid", "[{\"classid\":\"7\",\"classname\":\"大一班\",\"classbaby\":[{\"uid\":\"31\",\"babyname\":\"小明\"},{\"uid\":\"32\",\"babyname\":\"小红\"}]}]");
    }

    static ExpandableListView picker(SendNoticeTypeActivity p) {
        ExpandableListView l = p.findViewById(R.id.sendnoticetype_classlist);
        // With one class there are three groups; waiting for group 1 to hold its one teacher makes
        // sure the staff reply has been split as well as the classes.
        waitUntil(() -> l.getExpandableListAdapter().getGroupCount() == 3 && l.getExpandableListAdapter().getChildrenCount(1) == 1);
        return l;
    }

    /** Taps a child, or the group's header when child is -1. */
    static void tap(ExpandableListView l, int group, int child) {
        // Converts the packed group or child position to a flat list position and clicks that row
        // the way a tap would.
        l.performItemClick(null, l.getFlatListPosition(child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
                : ExpandableListView.getPackedPositionForChild(group, child)), 0);
    }

    static boolean checked(ExpandableListView l, int group, int child) {
        // Builds a fresh child view from the adapter, so the state is read from the adapter's data
        // and not from a row on screen.
        return l.getExpandableListAdapter().getChildView(group, child, false, null, l).findViewById(R.id.child_check).isEnabled();
    }

    @SuppressWarnings("unchecked")
    @Test
    public void pickerGroupsPrincipalsTeachersAndEachClassWithCheckAll() {
        TestEnv.principal();
        staffAndClasses();
        ActivityController<SendNoticeTypeActivity> c = Robolectric.buildActivity(SendNoticeTypeActivity.class).setup();
        SendNoticeTypeActivity p = c.get();
        ExpandableListView l = picker(p);
        assertEquals("9,pw", await("GetBabyByComid").field("synnum"));
        ExpandableListAdapter ad = l.getExpandableListAdapter();
        assertEquals("园长 教师列表 大一班", ad.getGroup(0) + " " + ad.getGroup(1) + " " + ad.getGroup(2));
        assertEquals("小红", ((TextView) ad.getChildView(2, 1, false, null, l).findViewById(R.id.child_name)).getText().toString());
        // Nothing is picked yet, so done only shows a toast.
        p.findViewById(R.id.done).performClick();
        assertEquals("还没选择要发送的人呀", ShadowToast.getTextOfLatestToast());

        // The class header's check box picks both children of that class.
        ad.getGroupView(2, false, null, l).findViewById(R.id.group_check).performClick();
        assertTrue(checked(l, 2, 0) && checked(l, 2, 1));
        p.findViewById(R.id.done).performClick();
        // Only the class's children are sent, in list order.
        assertEquals("31,32", shadowOf(p).getNextStartedActivity().getStringExtra("idList"));
        ((CheckBox) p.findViewById(R.id.cb_all)).setChecked(true);
        p.findViewById(R.id.done).performClick();
        Intent send = shadowOf(p).getNextStartedActivity();
        // Check-all puts the principal and the teacher ahead of the children, giving four ids and
        // four Classmate entries.
        assertEquals("100,5,31,32", send.getStringExtra("idList"));
        assertEquals(4, ((List<Classmate>) send.getSerializableExtra("C")).size());

        // Resuming reloads the staff, and group 0 still holds one principal rather than a
        // duplicate.
        c.pause().resume(); // back from the notice unsent: principals and teachers are there again
        await("GetTeacherByT", 2);
        assertEquals(1, picker(p).getExpandableListAdapter().getChildrenCount(0));
    }

    @Test
    public void creatingAGroupNeedsANameAndThreeMembers() {
        TestEnv.principal();
        staffAndClasses();
        // The "activity" extra switches the title to group creation and opens with the principal
        // already checked.
        SendNoticeTypeActivity p = Robolectric.buildActivity(SendNoticeTypeActivity.class, new Intent().putExtra("activity", true)).setup().get();
        ExpandableListView l = picker(p);
        assertEquals("建群", ((TextView) p.findViewById(R.id.toptitle)).getText().toString());
        assertTrue(checked(l, 0, 0));
        p.findViewById(R.id.done).performClick();
        assertEquals("群名称不能为空", ShadowToast.getTextOfLatestToast());
        ((TextView) p.findViewById(R.id.group_et)).setText("教研组");
        // A name alone is not enough while there is only one member.
        p.findViewById(R.id.done).performClick();
        assertEquals("群成员至少三个", ShadowToast.getTextOfLatestToast());

        // Adds the teacher, then taps the class header before its first child, giving principal
        // 100, teacher 5 and child 31.
        tap(l, 1, 0);
        tap(l, 2, -1);
        tap(l, 2, 0);
        WEB.answer("AddGroupPeople", "1");
        p.findViewById(R.id.done).performClick();
        // The new group is posted with qid "0", the member ids and the name.
        assertEquals("0", await("AddGroupPeople").field("qid"));
        assertEquals("100,5,31", WEB.last("AddGroupPeople").field("uid"));
        assertEquals("教研组", WEB.last("AddGroupPeople").field("title"));
        waitUntil(p::isFinishing);
        assertEquals("创建群成功", ShadowToast.getTextOfLatestToast());
    }
}

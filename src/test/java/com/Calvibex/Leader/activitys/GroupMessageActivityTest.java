/*
 * Covers GroupMessageActivity's member grid for group 12 and its two actions. The grid shows two
 * more tiles than there are members: with two members it has four. Tapping the last tile switches
 * on delete mode, and a member's head then sends DeleteGroupPeople and reloads. In a one-member
 * group, the tile after the member opens SendNoticeTypeActivity, which adds the chosen person with
 * AddGroupPeople.
 */
package com.Calvibex.Leader.activitys;

import static com.Calvibex.Leader.TestEnv.WEB;
import static com.Calvibex.Leader.TestEnv.await;
import static com.Calvibex.Leader.TestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TextView;

import com.Calvibex.Leader.R;
import com.Calvibex.Leader.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GroupMessageActivityTest {

    /**
     * Builds the screen for group 12 from the given member list and waits until the grid holds the
     * given number of tiles, which is the member count plus two.
     */
    static GridView members(String json, int tiles) {
        TestEnv.principal();
        WEB.answer("GetPeopleByqid", "{\"ds\":" + json + "}");
        GroupMessageActivity a = Robolectric.buildActivity(GroupMessageActivity.class, new Intent().putExtra("qid", "12")).setup().get();
        assertEquals("12", await("GetPeopleByqid").field("qid"));
        GridView grid = a.findViewById(R.id.group_gv);
        waitUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == tiles);
        return grid;
    }

    /**
     * Finds a view inside a new tile view built by the adapter, so it reflects the adapter's
     * current state.
     */
    static View tile(GridView grid, int i, int id) {
        return grid.getAdapter().getView(i, null, grid).findViewById(id);
    }

    @Test
    public void aGroupsMembersAndDeletingOne() {
        GridView grid = members("[{\"q_id\":\"12\",\"uid\":\"5\",\"uname\":\"张老师\"},{\"q_id\":\"12\",\"uid\":\"31\",\"uname\":\"小明\"}]", 4);
        // The member count comes from the answer's two entries.
        assertEquals("群成员(2)", NoticeActivityTest.text((GroupMessageActivity) grid.getContext(), R.id.tv_grouper));
        assertEquals("小明", ((TextView) tile(grid, 1, R.id.group_tv)).getText().toString());
        assertEquals(View.GONE, tile(grid, 1, R.id.group_delete).getVisibility());
        // Tapping the last tile shows the delete marks on member tiles.
        tile(grid, 3, R.id.group_circlehead).performClick();
        assertEquals(View.VISIBLE, tile(grid, 1, R.id.group_delete).getVisibility());

        WEB.answer("DeleteGroupPeople", "1");
        WEB.answer("GetPeopleByqid", "{\"ds\":[{\"q_id\":\"12\",\"uid\":\"5\",\"uname\":\"张老师\"}]}");
        // In delete mode, tapping member 31's head deletes that member from group 12.
        tile(grid, 1, R.id.group_circlehead).performClick();
        assertEquals("31", await("DeleteGroupPeople").field("uid"));
        assertEquals("12", WEB.last("DeleteGroupPeople").field("qid"));
        // One member plus two tiles = 3.
        waitUntil(() -> grid.getAdapter().getCount() == 3);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void addingMembersGoesThroughThePicker() {
        GridView grid = members("[{\"q_id\":\"12\",\"uid\":\"100\",\"uname\":\"王园长\"}]", 3);
        // With one member, position 1 is the first extra tile, which starts the picker.
        tile(grid, 1, R.id.group_circlehead).performClick();
        Intent add = shadowOf((GroupMessageActivity) grid.getContext()).getNextStartedActivity();
        // Called before the picker screen is built.
        SendNoticeTypeActivityTest.staffAndClasses();
        SendNoticeTypeActivity p = Robolectric.buildActivity(SendNoticeTypeActivity.class, add).setup().get();
        ExpandableListView l = SendNoticeTypeActivityTest.picker(p);
        // The group name field is hidden when members are added.
        assertEquals(View.GONE, p.findViewById(R.id.group_et).getVisibility());
        // The person at group 1, child 0 is sent as uid 5.
        SendNoticeTypeActivityTest.tap(l, 1, 0);
        WEB.answer("AddGroupPeople", "1");
        p.findViewById(R.id.done).performClick();
        assertEquals("12", await("AddGroupPeople").field("qid"));
        assertEquals("5", WEB.last("AddGroupPeople").field("uid"));
        waitUntil(p::isFinishing);
        assertEquals("添加群成员成功", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Checks the teaching-content list. Opened with a classid extra, the screen asks
 * GetJiaoxueByClassid1 for page 1 of that class and lists each returned record with its author. A
 * tap on a row opens the item screen with that record's id, and the item screen then shows the
 * record's title and content under its own heading.
 */
package com.Calvibex.Leader.activitys;

import static com.Calvibex.Leader.TestEnv.WEB;
import static com.Calvibex.Leader.TestEnv.await;
import static com.Calvibex.Leader.TestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.Calvibex.Leader.R;
import com.Calvibex.Leader.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TeachPlanActivityTest {

    @Before
    public void session() {
        TestEnv.principal();
    }

    @Test
    public void listsTheClassesTeachingContentAndOpensOne() {
        // Two records under ds; the test taps the second, id 62, so its title and content are what
        // the item screen must show.
        WEB.answer("GetJiaoxueByClassid1", "{\"ds\":[{\"id\":\"61\",\"title\":\"认识颜色\",\"centent\":\"红黄蓝\",\"lasttime\":\"2026-11-02 09:00:00\",\"teaname\":\"张老师\",\"teaid\":\"31\"},"
                + "{\"id\":\"62\",\"title\":\"学儿歌\",\"centent\":\"小星星\",\"lasttime\":\"2026-11-03 09:00:00\",\"teaname\":\"李老师\",\"teaid\":\"32\"}]}");
        TeachPlanActivity a = Robolectric.buildActivity(TeachPlanActivity.class,
                new Intent().putExtra("classid", "7")).setup().get();
        // await blocks until the request has gone out and returns it, so the later reads of the
        // same request through WEB.last see it.
        assertEquals("7", await("GetJiaoxueByClassid1").field("classid"));
        assertEquals("1", WEB.last("GetJiaoxueByClassid1").field("page"));
        assertEquals("9|pw", WEB.last("GetJiaoxueByClassid1").field("synnum"));
        ListView list = a.findViewById(R.id.teachplan_list);
        // The adapter fills only after the answer arrives, hence the wait for both rows.
        waitUntil(() -> list.getAdapter().getCount() == 2);
        // The author line puts a label before the teaname field, as checked for row 1.
        assertEquals("作者：李老师", ((TextView) list.getAdapter().getView(1, null, list)
                .findViewById(R.id.teach_teaname)).getText().toString());

        // Position 1 yields id 62 of the second record, so no header row sits ahead of the records
        // in this list.
        shadowOf(list).performItemClick(1);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(ClassNewsItemActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("62", open.getStringExtra("id"));
        // Building the item screen from that same intent checks that it displays the tapped
        // record.
        ClassNewsItemActivity item = Robolectric.buildActivity(ClassNewsItemActivity.class, open).setup().get();
        assertEquals("教学内容", ((TextView) item.findViewById(R.id.toptitle)).getText().toString());
        assertEquals("学儿歌", ((TextView) item.findViewById(R.id.item_title)).getText().toString());
        assertEquals("小星星", ((TextView) item.findViewById(R.id.item_content)).getText().toString());
    }
}

/*
 * Tests the approval screens with a principal's session. The first test clicks each of
 * AprovedActivity's five menu entries and checks that the intent carries the entry's index as
 * "type". It then checks that WorkAproveActivity, opened with that intent, asks the matching
 * method with uid 100 and lists the answer. The second test shows a request in state "0" with its
 * handle buttons visible. Refusing it sends state 2, and an answer of "0" is reported as a
 * failure; approving it sends state 1, and an answer of "1" is reported as a success and reloads
 * the list.
 */
package com.Calvibex.Leader.activitys;

import static com.Calvibex.Leader.TestEnv.WEB;
import static com.Calvibex.Leader.TestEnv.await;
import static com.Calvibex.Leader.TestEnv.waitUntil;
import static com.Calvibex.Leader.activitys.NoticeActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.Calvibex.Leader.R;
import com.Calvibex.Leader.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AprovedActivityTest {

    /**
     * ASK holds one request, and String.format fills in its state: "1" is used for listing and "0"
     * for a request still waiting.
     */
    private static final String ASK = "{\"ds\":[{\"id\":\"8\",\"uname\":\"张老师\",\"title\":\"请假\",\"content\":\"周五请假一天\",\"sendtime\":\"2026-12-01 08:00:00\",\"state\":\"%s\"}]}";

    @Test
    public void eachMenuEntryOpensItsKindOfApprovals() {
        TestEnv.principal();
        AprovedActivity a = Robolectric.buildActivity(AprovedActivity.class).setup().get();
        int[] ids = {R.id.workaprove, R.id.myaprove, R.id.changeaprove, R.id.passaprove, R.id.aprovehandle};
        String[] methods = {"GetDMySqsp", "GetMySqsp", "GetSqspRname", "GetJMySqsp", "GetSpGuanLi"};
        // ids and methods line up by index, and the index is also the expected "type"; for
        // example, index 3, passaprove, must open with type 3 and request GetJMySqsp.
        for (int type = 0; type < 5; type++) {
            a.findViewById(ids[type]).performClick();
            Intent open = shadowOf(a).getNextStartedActivity();
            assertEquals(type, open.getIntExtra("type", -1));
            WEB.answer(methods[type], String.format(ASK, "1"));
            WorkAproveActivity w = Robolectric.buildActivity(WorkAproveActivity.class, open).setup().get();
            assertEquals("100", await(methods[type]).field("uid"));
            ListView list = w.findViewById(R.id.aprove_list);
            waitUntil(() -> list.getAdapter().getCount() == 1);
        }
    }

    @Test
    public void aRequestAwaitingThePrincipalIsApproved() {
        TestEnv.principal();
        WEB.answer("GetDMySqsp", String.format(ASK, "0"));
        WorkAproveActivity w = Robolectric.buildActivity(WorkAproveActivity.class, new Intent().putExtra("type", 0)).setup().get();
        ListView list = w.findViewById(R.id.aprove_list);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals("张老师：请假", text(list, 0, R.id.aprove_name));
        assertEquals(View.VISIBLE, list.getAdapter().getView(0, null, list).findViewById(R.id.aprove_handle).getVisibility());

        WEB.answer("UpdateDMySqsp", "0");
        list.getAdapter().getView(0, null, list).findViewById(R.id.aprove_refuse).performClick();
        assertEquals("8", await("UpdateDMySqsp").field("id"));
        assertEquals("2", WEB.last("UpdateDMySqsp").field("state"));
        assertEquals("审批失败", ShadowToast.getTextOfLatestToast());

        WEB.answer("UpdateDMySqsp", "1");
        // Set before agreeing, so the reload after success gets an empty list, which the count of
        // 0 then confirms.
        WEB.answer("GetDMySqsp", "{\"ds\":[]}");
        list.getAdapter().getView(0, null, list).findViewById(R.id.aprove_agree).performClick();
        assertEquals("1", await("UpdateDMySqsp", 2).field("state"));
        waitUntil(() -> list.getAdapter().getCount() == 0);
        assertEquals("审批成功", ShadowToast.getTextOfLatestToast());
    }
}

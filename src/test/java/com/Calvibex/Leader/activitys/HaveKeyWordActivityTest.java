/*
 * Checks the keyword-flagged message screen. Opened with an empty word list, it shows its empty
 * title. A pull-to-refresh then sends getLmsList with the session's synnum and fills one row per
 * returned message. A refresh that gets no answer leaves the rows in place.
 */
package com.Calvibex.Leader.activitys;

import static com.Calvibex.Leader.TestEnv.WEB;
import static com.Calvibex.Leader.activitys.NoticeActivityTest.text;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import com.Calvibex.Leader.R;
import com.Calvibex.Leader.TestEnv;
import com.Calvibex.Leader.entrys.Word;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class HaveKeyWordActivityTest {

    @Test
    public void flaggedMessagesAreListedAfterARefreshEvenFromNone() {
        TestEnv.principal();
        // An empty wordlist extra is enough to start the screen, and the list stays empty until a
        // refresh brings rows from the server.
        Intent i = new Intent().putParcelableArrayListExtra("wordlist", new ArrayList<Word>());
        HaveKeyWordActivity a = Robolectric.buildActivity(HaveKeyWordActivity.class, i).setup().get();
        assertEquals("暂无相关聊天信息", text(a, R.id.topTitle));
        WEB.answer("getLmsList", "{\"ds\":[{\"sendname\":\"李老师\",\"uname\":\"小红爸爸\",\"scontent\":\"加微信\",\"sendtime\":\"2026-12-02 08:00:00\"},"
                + "{\"sendname\":\"张老师\",\"uname\":\"小明妈妈\",\"scontent\":\"红包\",\"sendtime\":\"2026-12-01 08:00:00\"}]}");
        ListView list = a.findViewById(R.id.listView_key);
        NoticeActivityTest.refresh(a.findViewById(R.id.key_ptrlayout), list);
        // synnum is the session's comid and password joined by a comma.
        assertEquals("9,pw", WEB.last("getLmsList").field("synnum"));
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 is the second message of the reply, so the adapter keeps the server's order, and
        // the sender line joins the sender and receiver names.
        assertEquals("张老师发给小明妈妈", text(list, 1, R.id.whoSend));
        assertEquals("发送内容：红包", text(list, 1, R.id.content));

        WEB.clear(); // a refresh that fails keeps the rows
        NoticeActivityTest.refresh(a.findViewById(R.id.key_ptrlayout), list);
        // WEB.clear() also resets the request count, so 1 here means the refresh did ask once and
        // got no answer.
        assertEquals(1, WEB.count("getLmsList"));
        assertEquals("张老师发给小明妈妈", text(list, 1, R.id.whoSend));
    }
}

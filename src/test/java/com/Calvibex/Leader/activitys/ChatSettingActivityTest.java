package com.Calvibex.Leader.activitys;

import static com.Calvibex.Leader.TestEnv.WEB;
import static com.Calvibex.Leader.TestEnv.await;
import static com.Calvibex.Leader.TestEnv.waitUntil;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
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
public class ChatSettingActivityTest {

    private static String word(GridView grid, int i) {
        return ((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.tv_word)).getText().toString();
    }

    @Test
    public void blockedWordsAndKeywordsAreListedAddedAndDeleted() {
        TestEnv.principal();
        // One content string holds all the words separated by "|"; the grid shows "打架" without the
        // space, so "打 架|骂人" becomes two cells.
        WEB.answer("GetKeyword", "{\"ds\":[{\"content\":\"打 架|骂人\"}]}");
        ChatSettingActivity a = Robolectric.buildActivity(ChatSettingActivity.class).setup().get();
        // This screen sends synnum with a comma, where the other screens' requests carry "9|pw".
        assertEquals("9,pw", await("GetKeyword").field("synnum"));
        GridView grid = a.findViewById(R.id.keycontent);
        waitUntil(() -> grid.getAdapter().getCount() == 2);
        assertEquals("打架", word(grid, 0));
        assertEquals("骂人", word(grid, 1));

        // add: sent as type 1, then the list is read again
        WEB.answer("UpdateKeyword", "1");
        ((EditText) a.findViewById(R.id.chatsetting_search1)).setText("脏话");
        a.findViewById(R.id.chatsetting_add).performClick();
        stubs.WebStandIn.Request sent = await("UpdateKeyword");
        assertEquals("脏话", sent.field("content"));
        assertEquals("1", sent.field("type"));
        waitUntil(() -> "添加成功".equals(ShadowToast.getTextOfLatestToast()));
        await("GetKeyword", 3); // read at once and again after the answer

        // delete: the word as shown, type 2
        grid.getAdapter().getView(1, null, grid).findViewById(R.id.iv_delete).performClick();
        // The GetKeyword answer still registered returns both words, so row 1 is still the second
        // word when its delete icon is tapped.
        sent = await("UpdateKeyword", 2);
        assertEquals("骂人", sent.field("content"));
        assertEquals("2", sent.field("type"));
        waitUntil(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));

        // the keyword tab reads and writes the keyword list
        WEB.answer("GetT_Keyword", "{\"ds\":[{\"content\":\"生日\"}]}");
        // The keyword tab switches to the GetT_Keyword and UpdateT_Keyword calls but reuses the
        // same grid, so the wait checks both the count and the new word.
        a.findViewById(R.id.keyWord).performClick();
        await("GetT_Keyword");
        waitUntil(() -> grid.getAdapter().getCount() == 1 && "生日".equals(word(grid, 0)));
        ((EditText) a.findViewById(R.id.chatsetting_search1)).setText("春游");
        a.findViewById(R.id.chatsetting_add).performClick();
        // No UpdateT_Keyword answer is registered; only the request is checked.
        assertEquals("春游", await("UpdateT_Keyword").field("content"));
    }
}

/*
 * Checks the messages tab, which lists conversations under header rows for notices, card notices,
 * keyword reports and group notices. Notices are stored straight into the app database through
 * notice, and chats are made by driving ChatActivity or by feeding messages to the EMClient chat
 * manager. The client is logged in as user "100" before each test. The host is kept as an
 * ActivityController so a test can pause and resume it and see the header badges recomputed.
 */
package com.Calvibex.Leader.hyphenate.chatui.ui;

import static com.Calvibex.Leader.TestEnv.WEB;
import static com.Calvibex.Leader.TestEnv.await;
import static com.Calvibex.Leader.TestEnv.cell;
import static com.Calvibex.Leader.TestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.Calvibex.Leader.CalviBexApp;
import com.Calvibex.Leader.R;
import com.Calvibex.Leader.TestEnv;
import com.Calvibex.Leader.activitys.CardNoticeActivityNew;
import com.Calvibex.Leader.activitys.GroupNoticeActivity;
import com.Calvibex.Leader.activitys.HaveKeyWordActivity;
import com.Calvibex.Leader.activitys.NoticeActivityNew2;
import com.Calvibex.Leader.entrys.ChatCardKeng;
import com.Calvibex.Leader.entrys.ChatKeng;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.EaseUI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConversationListFragmentTest {

    private CalviBexApp app;
    /**
     * Kept as a controller rather than the bare activity so tests can call pause and resume on it.
     */
    private ActivityController<FragmentActivity> host;
    private ListView list;

    @Before
    public void session() {
        app = TestEnv.principal();
        EaseUI.getInstance().setUserProfileProvider(null);
        // Logs in as "100", the same uid the stored notices carry; a chat with "100" is therefore
        // a chat with oneself.
        EMClient.getInstance().login("100", "pw", null);
    }

    /** Hosts the messages tab as the main screen does. */
    private void open() {
        host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new ConversationListFragment()).commitNow();
        list = host.get().findViewById(R.id.ease_conversation_list);
    }

    private String text(int id) {
        return ((TextView) host.get().findViewById(id)).getText().toString();
    }

    private int shown(int id) {
        return host.get().findViewById(id).getVisibility();
    }

    /**
     * Stores one notice row: a card notice sent by 门卫 when card is true, otherwise a notice of
     * type 3 sent by 教务处. The content has the form "title|body", and the header and list rows show
     * the body. A read flag of 0 marks the notice unread.
     */
    private void notice(String id, String content, String time, int read, boolean card) throws Exception {
        Object row;
        if (card) {
            ChatCardKeng c = new ChatCardKeng();
            c.setId(id);
            c.setUid("100");
            c.setScontent(content);
            c.setSendtime(time);
            c.setSendname("门卫");
            c.setReadFlag(read);
            row = c;
        } else {
            ChatKeng n = new ChatKeng();
            n.setId(id);
            n.setUid("100");
            n.setScontent(content);
            n.setSendtime(time);
            n.setSendname("教务处");
            n.setReadFlag(read);
            n.setNoticeType(3);
            row = n;
        }
        app.createDbUtil().save(row);
    }

    /**
     * Clicks a header row and returns, and consumes, the activity it started.
     */
    private Intent clickRow(int id) {
        host.get().findViewById(id).performClick();
        return shadowOf(host.get()).getNextStartedActivity();
    }

    /** Opens a chat with the user as the contacts tab does and sends the texts. */
    private ListView chat(String userId, String... texts) {
        Intent intent = new Intent(host.get(), ChatActivity.class).putExtra("userId", userId);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        EditText input = chat.findViewById(R.id.ease_chat_input);
        for (String text : texts) {
            input.setText(text);
            chat.findViewById(R.id.ease_chat_send).performClick();
        }
        return chat.findViewById(R.id.ease_message_list);
    }

    @Test
    public void headerRowsShowTheLatestNoticesWithBadgesAndOpenTheirScreens() throws Exception {
        // Two unread notices give the badge "2", and the later one, 放假通知, is shown. Of the two
        // card notices only id 3 is unread, which gives the badge "1".
        notice("1", "全园通知|下周体检", "2020-04-01 08:00:00", 0, false);
        notice("2", "放假通知|明天放假", "2020-05-01 08:00:00", 0, false);
        notice("3", "签到|小明已入园", "2020-05-02 08:01:00", 0, true);
        notice("4", "签到|小红已入园", "2020-04-02 08:01:00", 1, true);
        // The keyword list holds one entry, which reaches the keyword screen as the one-item
        // "wordlist" extra.
        WEB.answer("getLmsList", "{\"x\":[{\"scontent\":\"骂人话\",\"sendname\":\"李老师\",\"uname\":\"小明家长\",\"sendtime\":\"2020-05-01 09:00:00\"}]}");
        open();
        assertEquals("9,pw", await("getLmsList").field("synnum"));
        assertEquals("明天放假", text(R.id.notice_lastinfo));
        // The header shows only the date part of the latest send time.
        assertEquals("2020-05-01", text(R.id.notice_time));
        assertEquals("2", text(R.id.notice_littlecurcle));
        assertEquals("小明已入园", text(R.id.cardnotice_lastinfo));
        assertEquals("2020-05-02", text(R.id.cardnotice_time));
        assertEquals("1", text(R.id.cardnotice_littlecurcle));

        assertEquals(NoticeActivityNew2.class.getName(), clickRow(R.id.layout_notice).getComponent().getClassName());
        assertEquals(CardNoticeActivityNew.class.getName(), clickRow(R.id.layout_cardNotice).getComponent().getClassName());
        Intent words = clickRow(R.id.layout_car);
        assertEquals(HaveKeyWordActivity.class.getName(), words.getComponent().getClassName());
        assertEquals(1, words.getParcelableArrayListExtra("wordlist").size());
        assertEquals(GroupNoticeActivity.class.getName(), clickRow(R.id.layout_group).getComponent().getClassName());
    }

    @Test
    public void aNoticeOfTodayWithOnlyItsDateShowsTheDate() throws Exception {
        // A send time that is only a date is shown as it stands.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        notice("1", "全园通知|下周体检", today, 0, false);
        open();
        assertEquals(today, text(R.id.notice_time));
    }

    @Test
    public void headerRowsWithoutNoticesShowTheDefaults() {
        open();
        assertEquals("暂无信息", text(R.id.notice_lastinfo));
        assertEquals("暂无信息", text(R.id.cardnotice_lastinfo));
        // With no notices, the badges are hidden rather than showing 0.
        assertEquals(View.GONE, shown(R.id.notice_littlecurcle));
        assertEquals(View.GONE, shown(R.id.cardnotice_littlecurcle));
    }

    @Test
    public void theNoticeListsShowNewestFirstAndMarkThemReadSoTheBadgesClear() throws Exception {
        notice("1", "全园通知|下周体检", "2020-04-01 08:00:00", 0, false);
        notice("2", "放假通知|明天放假", "2020-05-01 08:00:00", 0, false);
        notice("3", "签到|小明已入园", "2020-05-02 08:01:00", 0, true);
        open();
        // The notice list is built from the intent the header row started, and it lists notices
        // newest first.
        NoticeActivityNew2 notices = Robolectric.buildActivity(NoticeActivityNew2.class, clickRow(R.id.layout_notice)).setup().get();
        ListView rows = notices.findViewById(R.id.chat_notice_list);
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("放假通知", cell(rows, 0, R.id.chat_notice_item_title));
        assertEquals("明天放假", cell(rows, 0, R.id.chat_notice_item_content));
        assertEquals("下周体检", cell(rows, 1, R.id.chat_notice_item_content));
        CardNoticeActivityNew cards = Robolectric.buildActivity(CardNoticeActivityNew.class, clickRow(R.id.layout_cardNotice)).setup().get();
        ListView cardRows = cards.findViewById(R.id.chat_notice_list);
        assertEquals("小明已入园", cell(cardRows, 0, R.id.chat_notice_item_content));
        assertEquals("门卫", cell(cardRows, 0, R.id.chat_notice_item_sender));

        // Opening the lists marked their notices read, so the resumed header hides both badges.
        host.pause().resume();
        assertEquals(View.GONE, shown(R.id.notice_littlecurcle));
        assertEquals(View.GONE, shown(R.id.cardnotice_littlecurcle));

        // the background sync stores a new notice and says so, after the database was closed
        notice("5", "家长会|周五开家长会", "2020-06-01 08:00:00", 0, false);
        // The database is closed before the broadcast, so the refresh that follows has to work
        // with a closed database and still read the new notice.
        app.closeDbUtil();
        // The "youhavenewmessage" broadcast makes the header reload, showing one unread notice and
        // its body.
        host.get().sendBroadcast(new Intent("youhavenewmessage"));
        waitUntil(() -> shown(R.id.notice_littlecurcle) == View.VISIBLE);
        assertEquals("1", text(R.id.notice_littlecurcle));
        assertEquals("周五开家长会", text(R.id.notice_lastinfo));
    }

    @Test
    public void sentTextsShowInTheChatAndTheConversationInTheList() {
        open();
        ListView messages = chat("201", "您好", "明天见");
        assertEquals(2, messages.getAdapter().getCount());
        assertEquals("您好", ((TextView) messages.getAdapter().getView(0, null, messages)).getText().toString());
        assertEquals("明天见", ((TextView) messages.getAdapter().getView(1, null, messages)).getText().toString());

        // The list holds one row ahead of the conversations, so the first conversation is at
        // position 1 and the count is 2.
        waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("201", cell(list, 1, R.id.ease_conversation_name));
        assertEquals("明天见", cell(list, 1, R.id.ease_conversation_message));
        shadowOf(list).performItemClick(1);
        Intent open = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("201", open.getStringExtra("userId"));
        // A single chat opens with only the "userId" extra and no "chatType".
        assertFalse(open.hasExtra("chatType"));
    }

    @Test
    public void aConversationIsDeletedFromItsContextMenu() {
        open();
        // An incoming text from "202" creates a conversation with one unread message.
        EMClient.getInstance().chatManager().receiveMessage(EMMessage.createTxtReceiveMessage("在吗", "202"));
        waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("1", cell(list, 1, R.id.ease_conversation_unread));

        list.showContextMenuForChild(list.getChildAt(1));
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The second item of the context menu deletes the conversation.
        assertEquals("删除会话", items.getAdapter().getItem(1).toString());
        shadowOf(items).performItemClick(1);
        waitUntil(() -> list.getAdapter().getCount() == 1);
        assertNull(EMClient.getInstance().chatManager().getConversation("202"));
        // Deleting removes the conversation from the chat manager and broadcasts
        // "refreshUIWithMessage".
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "refreshUIWithMessage".equals(i.getAction())));
    }

    @Test
    public void chattingWithOneselfIsRefused() {
        open();
        // Sending to one's own id still creates a conversation row, but clicking it only shows a
        // toast.
        chat("100", "备忘");
        waitUntil(() -> list.getAdapter().getCount() == 2);
        shadowOf(list).performItemClick(1);
        assertEquals("不能和自己聊天", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host.get()).getNextStartedActivity());
    }
}

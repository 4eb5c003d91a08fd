/*
 * Drives the bean-exchange form for one good priced 120 beans. open() scripts the balance lookup,
 * starts the screen with the good's extras, waits for the lookup keyed by the user id and fills in
 * name and address. Each test then sets a mobile number and submits. A submit is checked against
 * the balance and the mobile format before SaveIntegrall is sent, and only a reply of 1 finishes
 * the screen.
 */
package com.Calvibex.Leader.activitys;

import static com.Calvibex.Leader.TestEnv.WEB;
import static com.Calvibex.Leader.TestEnv.await;
import static com.Calvibex.Leader.TestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import com.Calvibex.Leader.R;
import com.Calvibex.Leader.TestEnv;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JiFenChangeActivityTest {

    @Before
    public void session() {
        TestEnv.principal();
    }

    /** Opens the exchange of a good priced 120 beans, the way the merchant's page does, with the given balance. */
    private JiFenChangeActivity open(String beans) {
        // A null balance clears all answers so the lookup fails; otherwise beancount in the reply
        // becomes the balance.
        if (beans == null) WEB.clear(); else WEB.answer("GetZanCountById150810", "{\"ds\":[{\"id\":\"1\",\"uid\":\"100\",\"zancount\":\"3\",\"beancount\":\"" + beans + "\"}]}");
        Intent intent = new Intent().putExtra("n_id", "81").putExtra("s_Name", "绘本套装").putExtra("n_Integral", "120")
                .putExtra("n_Money", "39").putExtra("s_imageurl", "http://img.example/g.jpg");
        // Counting before the start lets await wait for this screen's own lookup, even when an
        // earlier open() in the same test has already asked once.
        int asked = WEB.count("GetZanCountById150810");
        JiFenChangeActivity a = Robolectric.buildActivity(JiFenChangeActivity.class, intent).setup().get();
        assertEquals("100", await("GetZanCountById150810", asked + 1).field("zid"));
        ((EditText) a.findViewById(R.id.change_name)).setText("王园长");
        ((EditText) a.findViewById(R.id.change_adress)).setText("东路1号");
        return a;
    }

    @Test
    public void exchangesAGoodForBeans() {
        JiFenChangeActivity a = open("150");
        ((EditText) a.findViewById(R.id.change_call)).setText("13812345678");
        WEB.answer("SaveIntegrall", "0"); // refused by the server: the screen stays
        a.findViewById(R.id.change_submit).performClick();
        await("SaveIntegrall");
        assertEquals("兑换失败，请重试！", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        ((EditText) a.findViewById(R.id.change_call)).setText("17712345678");
        WEB.answer("SaveIntegrall", "1");
        a.findViewById(R.id.change_submit).performClick();
        // The second request carries the good's id and price from the intent extras, and the
        // mobile number as edited after the refused try.
        stubs.WebStandIn.Request sent = await("SaveIntegrall", 2);
        assertEquals("81", sent.field("cid"));
        assertEquals("120", sent.field("count"));
        assertEquals("17712345678", sent.field("mobile"));
        // The screen finishes only after the reply is handled, which may come later than the
        // click, hence waitUntil.
        waitUntil(() -> a.isFinishing());
        assertEquals("兑换成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tooFewBeansOrABadMobileAreRefused() {
        // A balance of 100 against a price of 120 is refused on the spot.
        JiFenChangeActivity a = open("100");
        ((EditText) a.findViewById(R.id.change_call)).setText("13812345678");
        a.findViewById(R.id.change_submit).performClick();
        assertEquals("您的爱心豆不足，请充值！", ShadowToast.getTextOfLatestToast());

        a = open("500");
        ((EditText) a.findViewById(R.id.change_call)).setText("1381234");
        a.findViewById(R.id.change_submit).performClick();
        assertEquals("号码格式不正确！", ShadowToast.getTextOfLatestToast());
        // Neither refusal reached the server.
        assertEquals(0, WEB.count("SaveIntegrall"));
        assertFalse(a.isFinishing());

        a = open(null); // the balance does not come: not told too few, and it is asked again
        ((EditText) a.findViewById(R.id.change_call)).setText("13812345678");
        a.findViewById(R.id.change_submit).performClick();
        // When the balance never arrived, submitting reports the failed lookup rather than too few
        // beans, and it starts a second lookup, which the await on request 2 waits for.
        assertEquals("爱心豆获取失败，请重试！", ShadowToast.getTextOfLatestToast());
        await("GetZanCountById150810", 2);
    }
}

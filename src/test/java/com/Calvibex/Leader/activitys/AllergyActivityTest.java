/*
 * Tests AllergyActivity against the web server that TestEnv makes the app's proxy, with a
 * principal's session set before each test. One test answers GetGetAllergyByComid with two
 * children, checks that the request carries comid 9 and synnum "9|pw", then reads the second row's
 * cells. The other test checks that both an empty answer and a request with no answer set show the
 * empty-state view, and that back finishes the screen.
 */
package com.Calvibex.Leader.activitys;

import static com.Calvibex.Leader.TestEnv.WEB;
import static com.Calvibex.Leader.TestEnv.await;
import static com.Calvibex.Leader.TestEnv.waitUntil;
import static org.junit.Assert.assertEquals;

import android.view.View;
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
public class AllergyActivityTest {

    @Before
    public void session() {
        TestEnv.principal();
    }

    private static String text(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    @Test
    public void listsTheChildrensAllergies() {
        WEB.answer("GetGetAllergyByComid", "[{\"babyname\":\"小明\",\"classname\":\"大一班\",\"allergy\":\"花生\"},"
                + "{\"babyname\":\"小红\",\"classname\":\"中二班\",\"allergy\":\"牛奶\"}]");
        AllergyActivity a = Robolectric.buildActivity(AllergyActivity.class).setup().get();
        assertEquals("9", await("GetGetAllergyByComid").field("comid"));
        // The session's synnum, set as "9,pw", is sent as "9|pw".
        assertEquals("9|pw", WEB.last("GetGetAllergyByComid").field("synnum"));
        ListView list = a.findViewById(R.id.listView_allergy);
        // The list fills only after the answer reaches the main looper, so waitUntil runs the
        // looper instead of asserting at once.
        waitUntil(() -> list.getAdapter().getCount() == 2);
        assertEquals("小红", text(list, 1, R.id.allergy_baby));
        assertEquals("中二班", text(list, 1, R.id.allergy_class));
        assertEquals("牛奶", text(list, 1, R.id.allergy_allergen));
        assertEquals(View.GONE, a.findViewById(R.id.nomessage).getVisibility());
    }

    @Test
    public void anEmptyAnswerOrAFailureShowsTheEmptyState() {
        WEB.answer("GetGetAllergyByComid", "");
        AllergyActivity a = Robolectric.buildActivity(AllergyActivity.class).setup().get();
        waitUntil(() -> a.findViewById(R.id.nomessage).getVisibility() == View.VISIBLE);

        // Clearing the answers leaves the second screen's request with no answer set, which is the
        // failure case.
        WEB.clear();
        AllergyActivity b = Robolectric.buildActivity(AllergyActivity.class).setup().get();
        await("GetGetAllergyByComid");
        waitUntil(() -> b.findViewById(R.id.nomessage).getVisibility() == View.VISIBLE);
        b.findViewById(R.id.back).performClick();
        assertEquals(true, b.isFinishing());
    }
}

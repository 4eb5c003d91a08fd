/*
 * Tests AuthoritySetActivity with a principal's session. With GetT_Manager answering t_type "2",
 * the three switch icons show open, close, open. Each click sends UpdateT_Manager1211 with the
 * switch's type and new value, and the icon flips whatever the answer; an answer of "0" also shows
 * "设置失败！". The job-permissions entry opens PersonAuthority only when popedom is "1"; otherwise a
 * toast refuses.
 */
package com.Calvibex.Leader.activitys;

import static com.Calvibex.Leader.TestEnv.WEB;
import static com.Calvibex.Leader.TestEnv.await;
import static com.Calvibex.Leader.TestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;

import com.Calvibex.Leader.CalviBexApp;
import com.Calvibex.Leader.R;
import com.Calvibex.Leader.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AuthoritySetActivityTest {

    /**
     * Returns the drawable resource that the ImageView's picture was created from, as Robolectric
     * records it.
     */
    private static int icon(AuthoritySetActivity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void theThreeSchoolSwitchesAreToggledAndOnlyThePrincipalOpensJobPermissions() {
        CalviBexApp app = TestEnv.principal();
        WEB.answer("GetT_Manager", "{\"ds\":[{\"t_type\":\"2\"}]}");
        AuthoritySetActivity a = Robolectric.buildActivity(AuthoritySetActivity.class).setup().get();
        assertEquals("9|pw", await("GetT_Manager").field("synnum"));
        // The icons are set only once the GetT_Manager answer is handled, so the test waits for
        // one to appear.
        waitUntil(() -> ((ImageView) a.findViewById(R.id.manySet)).getDrawable() != null);
        assertEquals(R.drawable.open, icon(a, R.id.manySet));
        assertEquals(R.drawable.close, icon(a, R.id.dynamicSet));
        assertEquals(R.drawable.open, icon(a, R.id.singleSet));

        WEB.answer("UpdateT_Manager1211", "1");
        a.findViewById(R.id.manySet).performClick();
        stubs.WebStandIn.Request sent = await("UpdateT_Manager1211");
        assertEquals("3", sent.field("type"));
        // Turning manySet (type 3) from open to closed sends value 3.
        assertEquals("3", sent.field("value"));
        assertEquals(R.drawable.close, icon(a, R.id.manySet));
        // A successful answer shows no toast.
        assertNull(ShadowToast.getTextOfLatestToast());

        WEB.answer("UpdateT_Manager1211", "0");
        a.findViewById(R.id.dynamicSet).performClick();
        sent = await("UpdateT_Manager1211", 2);
        assertEquals("2", sent.field("type"));
        assertEquals("0", sent.field("value"));
        assertEquals(R.drawable.open, icon(a, R.id.dynamicSet));
        waitUntil(() -> "设置失败！".equals(ShadowToast.getTextOfLatestToast()));

        // job permissions: the principal only
        app.setPopedom("3");
        a.findViewById(R.id.seeee).performClick();
        assertEquals("仅园长有此权限", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        app.setPopedom("1");
        a.findViewById(R.id.seeee).performClick();
        assertEquals(PersonAuthority.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}

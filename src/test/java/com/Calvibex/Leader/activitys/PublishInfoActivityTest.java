/*
 * Checks the publishing menu: the first four buttons all open AttributeActivity2 and differ only
 * in the "type" extra, 1 to 4 in button order, while the food and notice buttons open their own
 * screens.
 */
package com.Calvibex.Leader.activitys;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.Calvibex.Leader.R;
import com.Calvibex.Leader.TestEnv;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PublishInfoActivityTest {

    @Test
    public void theMenuOpensEachKindOfPublishing() {
        TestEnv.principal();
        PublishInfoActivity a = Robolectric.buildActivity(PublishInfoActivity.class).setup().get();
        int[] attributes = {R.id.publish_info, R.id.publish_classnews, R.id.publish_teach, R.id.publish_book};
        // The order of this array is the contract: the button at index i must send type i + 1.
        for (int i = 0; i < attributes.length; i++) {
            a.findViewById(attributes[i]).performClick();
            Intent open = shadowOf(a).getNextStartedActivity();
            assertEquals(AttributeActivity2.class.getName(), open.getComponent().getClassName());
            assertEquals(i + 1, open.getIntExtra("type", 0));
        }
        a.findViewById(R.id.publish_food).performClick();
        // getNextStartedActivity consumes each intent, so each check sees only the start from the
        // click just before it.
        assertEquals(MakeFoodActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        a.findViewById(R.id.publish_notice).performClick();
        assertEquals(NoticeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}

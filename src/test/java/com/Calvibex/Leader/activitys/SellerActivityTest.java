/*
 * Covers the merchant list. The screen loads merchants with GetBusiness and merchant types with
 * GetBusiness_type, and adds the phone's location to each GetBusiness request once a fix arrives.
 * A type grid, opened by the start or end button, reloads the list with that type and a sort
 * order. Scrolling to the bottom and going idle requests the next page, and a failed page is
 * requested again on the next idle. A pull-to-refresh with no results shows the empty view,
 * destroying the screen stops the location client, and tapping a merchant opens its goods; the
 * @Before step leaves every test with the first page of two merchants loaded.
 */
package com.Calvibex.Leader.activitys;

import static com.Calvibex.Leader.TestEnv.WEB;
import static com.Calvibex.Leader.TestEnv.await;
import static com.Calvibex.Leader.TestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.Calvibex.Leader.R;
import com.Calvibex.Leader.TestEnv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class SellerActivityTest {

    /**
     * One merchant's JSON; only id and name vary, and every merchant has distance 350.
     */
    private static String seller(String id, String name) {
        return "{\"id\":\"" + id + "\",\"imgurl\":\"\",\"name\":\"" + name + "\",\"content\":\"绘本和文具\",\"type\":\"书店\","
                + "\"address\":\"东路1号\",\"distance\":\"350\",\"discount\":\"8折\"}";
    }

    private ActivityController<SellerActivity> c;
    private SellerActivity a;
    /**
     * The merchant list; its adapter count is the number of merchants plus one further entry.
     */
    private ListView list;

    @Before
    public void open() {
        TestEnv.principal();
        WEB.answer("GetBusiness", "{\"ds\":[" + seller("21", "童趣书店") + "," + seller("22", "小熊餐厅") + "]}");
        WEB.answer("GetBusiness_type", "{\"ds\":[{\"id\":\"5\",\"name\":\"书店\"},{\"id\":\"6\",\"name\":\"餐饮\"}]}");
        // the phone's location: the first fix comes after the first request
        System.setProperty("baidu.location.fix", "31.2304,121.4737");
        // The location property is set before setup, so the screen's fix uses these coordinates;
        // noFix clears it after each test.
        c = Robolectric.buildActivity(SellerActivity.class).setup();
        a = c.get();
        list = a.findViewById(R.id.sellerlist);
        // The first load asks for type "0" and carries a longitude other than the fix's, because
        // no fix has arrived yet.
        assertEquals("0", await("GetBusiness").field("type"));
        assertEquals("116.39507", WEB.last("GetBusiness").field("longitude"));
        await("GetBusiness_type");
        // Two merchants plus the one extra adapter entry.
        waitUntil(() -> list.getAdapter().getCount() == 2 + 1);
    }

    @After
    public void noFix() {
        // Clears the fix so later tests start without one.
        System.clearProperty("baidu.location.fix");
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void tapCell(int position) {
        GridView grid = a.findViewById(R.id.sellergv);
        // Builds the grid cell for the position and clicks its class_zu view; position 1 is the
        // second type, whose id is "6".
        grid.getAdapter().getView(position, null, grid).findViewById(R.id.class_zu).performClick();
    }

    @Test
    public void listsMerchantsFilteredSortedAndPaged() {
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("小熊餐厅", text(row, R.id.seller_name));
        // The distance is shown with the meters suffix.
        assertEquals("350米", text(row, R.id.seller_distance));

        // seller_start opens the type grid with sort "0"; seller_end, used further down, gives
        // sort "1".
        a.findViewById(R.id.seller_start).performClick();
        assertEquals(2, ((GridView) a.findViewById(R.id.sellergv)).getAdapter().getCount());
        WEB.answer("GetBusiness", "{\"ds\":[" + seller("23", "餐饮一号") + "]}");
        tapCell(1);
        stubs.WebStandIn.Request sent = await("GetBusiness", 2);
        assertEquals("6", sent.field("type"));
        assertEquals("0", sent.field("sort"));
        // The fix has arrived by now, so the latitude and longitude come from it.
        assertEquals("31.2304", sent.field("latitude"));
        assertEquals("121.4737", sent.field("longitude"));
        // Picking a type hides the popup.
        waitUntil(() -> a.findViewById(R.id.seller_pop).getVisibility() == View.GONE);

        a.findViewById(R.id.seller_end).performClick();
        tapCell(1);
        sent = await("GetBusiness", 3);
        assertEquals("6", sent.field("type"));
        assertEquals("1", sent.field("sort"));

        WEB.answer("GetBusiness", "{\"ds\":[" + seller("24", "餐饮二号") + "]}");
        // onScroll with first 0, visible 2 and total 2 puts the last row in view, and the idle
        // state then requests page 2.
        a.onScroll(list, 0, 2, 2);
        a.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals("2", await("GetBusiness", 4).field("page"));
        waitUntil(() -> list.getAdapter().getCount() == 2 + 1);
    }

    @Test
    public void aFailedOrEmptyLoadEndsAndTheLocationStopsAtTheEnd() {
        // With no reply queued, the page-2 request fails, and another idle without a new onScroll
        // requests page 2 again.
        WEB.clear(); // the next page fails: the next scroll asks for it again
        a.onScroll(list, 0, 2, 2);
        a.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals("2", await("GetBusiness").field("page"));
        WEB.answer("GetBusiness", "{\"ds\":[" + seller("24", "餐饮二号") + "]}");
        a.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals("2", await("GetBusiness", 2).field("page"));
        // The first two merchants plus the page-2 merchant, plus the extra entry.
        waitUntil(() -> list.getAdapter().getCount() == 3 + 1);

        WEB.answer("GetBusiness", "{\"ds\":[]}"); // a refresh with none ends
        // Pulls to refresh through NoticeActivityTest.refresh; an empty ds shows the nomessage
        // view.
        NoticeActivityTest.refresh(a.findViewById(R.id.refreshtextframelayout), list);
        assertEquals(View.VISIBLE, a.findViewById(R.id.nomessage).getVisibility());

        // Taking the screen through pause, stop and destroy must stop mLocClient.
        c.pause().stop().destroy();
        assertFalse(a.mLocClient.isStarted());
    }

    @Test
    public void aMerchantOpensWithItsGoods() {
        // Row 0 is merchant 21, so the goods request sends bid "21" and the item screen shows that
        // merchant's name.
        shadowOf(list).performItemClick(0);
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(SellerItemActivity.class.getName(), open.getComponent().getClassName());

        WEB.answer("GetGoods", "{\"ds\":[{\"n_id\":\"81\",\"s_Name\":\"绘本套装\",\"n_Integral\":\"120\",\"n_Money\":\"39\","
                + "\"s_imageurl\":\"http://img.example/g.jpg\"}]}");
        SellerItemActivity item = Robolectric.buildActivity(SellerItemActivity.class, open).setup().get();
        assertEquals("21", await("GetGoods").field("bid"));
        assertEquals("童趣书店", ((TextView) item.findViewById(R.id.selleritem_name)).getText().toString());
        ListView goods = item.findViewById(R.id.selleritem_goods);
        waitUntil(() -> goods.getAdapter().getCount() == 1);
        // The integral value is shown with its unit after it.
        assertEquals("120爱心豆", text(goods.getAdapter().getView(0, null, goods), R.id.goods_integral));
        shadowOf(goods).performItemClick(0);
        Intent change = shadowOf(item).getNextStartedActivity();
        assertEquals(JiFenChangeActivity.class.getName(), change.getComponent().getClassName());
        // Tapping a good passes its id, integral and image URL on as string extras.
        assertEquals("81", change.getStringExtra("n_id"));
        assertEquals("120", change.getStringExtra("n_Integral"));
        assertEquals("http://img.example/g.jpg", change.getStringExtra("s_imageurl"));
    }
}

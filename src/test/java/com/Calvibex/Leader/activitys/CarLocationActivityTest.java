/*
 * Tests CarLocationActivity with a principal's session and two buses from GetAllCarByComid. The
 * first test checks that nothing is drawn on the map off the main thread, and that picking the
 * second bus in the chooser shows its name. The poll must then ask for carid 4 and move both the
 * marker and the map centre to that bus's position, and no marker may return after destroy. The
 * second test checks that an answer with no "ds" shows the no-bus toast.
 */
package com.Calvibex.Leader.activitys;

import static com.Calvibex.Leader.TestEnv.WEB;
import static com.Calvibex.Leader.TestEnv.await;
import static com.Calvibex.Leader.TestEnv.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.widget.TextView;

import com.Calvibex.Leader.R;
import com.Calvibex.Leader.TestEnv;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CarLocationActivityTest {

    private static final String CARS = "{\"ds\":[{\"id\":\"3\",\"carname\":\"一号车\",\"longitude\":\"116.45\",\"latitude\":\"39.95\"},"
            + "{\"id\":\"4\",\"carname\":\"二号车\",\"longitude\":\"116.30\",\"latitude\":\"39.80\"}]}";

    @Before
    public void session() {
        TestEnv.principal();
    }

    /**
     * Compares positions within 1e-9 degrees, and gives false for a null point, such as when there
     * is no marker yet.
     */
    private static boolean at(LatLng p, double lat, double lng) {
        return p != null && Math.abs(p.latitude - lat) < 1e-9 && Math.abs(p.longitude - lng) < 1e-9;
    }

    @Test
    public void theChosenBusIsFollowedOnTheMapUntilTheScreenCloses() throws Exception {
        WEB.answer("GetAllCarByComid", CARS);
        ActivityController<CarLocationActivity> c = Robolectric.buildActivity(CarLocationActivity.class).setup();
        CarLocationActivity a = c.get();
        MapView map = a.findViewById(R.id.bmapView);
        // The map is cleared, then the test sleeps without running the main looper, so any marker
        // that appears must have been drawn from another thread.
        map.getMap().clear();
        Thread.sleep(1500);
        assertNull(map.getMarker()); // the map is drawn on the main thread only
        await("GetAllCarByComid");
        a.findViewById(R.id.selectcar).performClick();
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(2, choose.getListView().getAdapter().getCount());
        shadowOf(choose).clickOnItem(1);
        assertEquals("二号车", ((TextView) a.findViewById(R.id.carname)).getText().toString());

        // the 4-s poll: the marker jumps to the bus (over 1 km away) and the map centres there
        int lists = WEB.count("GetAllCarByComid");
        WEB.answer("GetAllCarByComid", "{\"ds\":[{\"id\":\"4\",\"carname\":\"二号车\",\"longitude\":\"116.30\",\"latitude\":\"39.80\"}]}");
        // The poll runs on real time, so this waits up to 6 s (60 × 100 ms) for a new
        // GetAllCarByComid request instead of running the looper.
        for (int i = 0; i < 60 && WEB.count("GetAllCarByComid") == lists; i++) {
            Thread.sleep(100);
        }
        assertEquals("4", WEB.last("GetAllCarByComid").field("carid"));
        waitUntil(() -> at(map.getMarker(), 39.80, 116.30) && at(map.getCentre(), 39.80, 116.30));

        // After destroy, clearing the map and waiting again checks that the poll no longer draws a
        // marker.
        c.pause().stop().destroy();
        map.getMap().clear();
        Thread.sleep(1500);
        assertNull(map.getMarker());
    }

    @Test
    public void noBusIsToldSo() {
        WEB.answer("GetAllCarByComid", "{}");
        ActivityController<CarLocationActivity> c = Robolectric.buildActivity(CarLocationActivity.class).setup();
        c.get().findViewById(R.id.selectcar).performClick();
        await("GetAllCarByComid");
        waitUntil(() -> "无校车信息！".equals(ShadowToast.getTextOfLatestToast()));
        // Destroying the screen ends its poll before the next test sets its session.
        c.pause().stop().destroy();
    }
}

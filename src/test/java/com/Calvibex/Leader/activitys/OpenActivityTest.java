/*
 * Drives the door-opening screen end to end: each test sets the door-list and rule replies with
 * WEB.answer, builds OpenActivity through its lifecycle and reads back the requests it sent, the
 * rows it shows, the bytes written over Bluetooth and the toasts. The door helper makes the
 * emulated device answer a GATT connection, and openWithRule sets both replies and waits for both
 * requests before a test taps anything. Every test starts from session, which sets up the login
 * values and turns the adapter on. The last steps of two tests call the static isOpenPermission
 * and decodBase64String directly.
 */
package com.Calvibex.Leader.activitys;

import static com.Calvibex.Leader.TestEnv.WEB;
import static com.Calvibex.Leader.TestEnv.await;
import static com.Calvibex.Leader.TestEnv.waitUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.Calvibex.Leader.R;
import com.Calvibex.Leader.TestEnv;
import com.Calvibex.Leader.updata.Constup;
import com.Calvibex.Leader.updata.MJ;
import com.clj.fastble.BleManager;
import com.clj.fastble.callback.BleGattCallback;
import com.clj.fastble.data.BleDevice;
import com.clj.fastble.exception.BleException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Date;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class OpenActivityTest {

    /** A door rule as GetGZDataB64 sends it: XML, Base64-encoded. */
    private static String rule(String sd1) {
        // Only sd1 carries the rule under test; sd2 and sd3 are left empty, so a result here comes
        // from sd1 alone.
        String xml = "<NewDataSet><mj><mjid>1</mjid><mjmc>大门</mjmc><sd1>" + sd1 + "</sd1><sd2></sd2><sd3></sd3></mj></NewDataSet>";
        // Encoding as UTF-8 before Base64 keeps the Chinese door name intact when the screen
        // decodes it.
        return Base64.getEncoder().encodeToString(xml.getBytes(StandardCharsets.UTF_8));
    }

    private static final String ALWAYS = "2020,2099,1,12,1,31,1,7,00:00:00,23:59:59";
    /**
     * Differs from ALWAYS only in its first two fields, 2000,2001 instead of 2020,2099, and the
     * tests expect that difference alone to turn an open into a refusal.
     */
    private static final String LONG_AGO = "2000,2001,1,12,1,31,1,7,00:00:00,23:59:59";

    @Before
    public void session() {
        TestEnv.principal();
        // login keeps these for the door list
        RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putString("comid", "9").putString("passwprd", "tk").commit();
        // With the adapter on, the screen skips its turn-on dialog and fetches the doors;
        // bluetoothOffAsksToTurnItOn switches it off again after this runs.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    private static String doors(String mac) {
        // The password column is the payload: for the first door, "A55A01FF" is expected on the
        // wire as the four bytes A5 5A 01 FF. The second door has a fixed address so a test can
        // swap it out by text.
        return "[{\"macid\":\"" + mac + "\",\"password\":\"A55A01FF\",\"devicetitle\":\"大门\"},"
                + "{\"macid\":\"11:22:33:44:55:66\",\"password\":\"A55A02FF\",\"devicetitle\":\"侧门\"}]";
    }

    /** The door controller: answers the connection and lists one writable characteristic. */
    private static BluetoothGatt[] door(String mac) {
        // A one-slot holder lets the interceptor lambda hand the connected gatt back to the test,
        // which later reads the written bytes and the closed flag from it.
        BluetoothGatt[] gatt = new BluetoothGatt[1];
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        shadowOf(device).setGattConnectionInterceptor(g -> {
            // Service and characteristic UUIDs are random on every run, so an open can only pass
            // if the screen finds the characteristic by what it is rather than by a fixed UUID.
            BluetoothGattService service = new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(new BluetoothGattCharacteristic(UUID.randomUUID(),
                    BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
            ShadowBluetoothGatt shadow = shadowOf(g);
            shadow.addDiscoverableService(service);
            // Reporting the connection from inside the interceptor makes the link come up as soon
            // as the screen asks for it.
            shadow.notifyConnection(mac);
            gatt[0] = g;
        });
        return gatt;
    }

    /**
     * Both replies are set before setup, because building the activity sends both requests; the
     * two awaits make sure the rules are loaded before any tap.
     */
    private static OpenActivity openWithRule(String sd1, String mac) {
        WEB.answer("GetBluetoothaControl", doors(mac));
        WEB.answer("GetGZDataB64", rule(sd1));
        OpenActivity a = Robolectric.buildActivity(OpenActivity.class).setup().get();
        await("GetBluetoothaControl");
        await("GetGZDataB64");
        return a;
    }

    @Test
    public void listsTheDoorsOnceAfterEveryReturn() {
        WEB.answer("GetBluetoothaControl", doors("AA:BB:CC:DD:EE:01"));
        ActivityController<OpenActivity> c = Robolectric.buildActivity(OpenActivity.class).setup();
        OpenActivity a = c.get();
        // The comid sent is the "9" stored in session, and deviceid is always "0" here.
        assertEquals("9", await("GetBluetoothaControl").field("comid"));
        assertEquals("tk", WEB.last("GetBluetoothaControl").field("tonken"));
        assertEquals("0", WEB.last("GetBluetoothaControl").field("deviceid"));
        ListView list = a.findViewById(R.id.gridview);
        // Waits for the background fetch to fill the adapter; the list is null until the reply is
        // parsed.
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, a.findViewById(R.id.relativeLayout).getVisibility());
        assertEquals("侧门", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());

        // A full stop and restart refetches the list (second request) yet still shows 2 rows, so
        // each reply replaces the rows instead of adding to them.
        c.pause().stop().restart().start().resume();
        await("GetBluetoothaControl", 2);
        assertEquals(2, list.getAdapter().getCount());
    }

    @Test
    public void opensTheDoorWhenTheRuleAllowsIt() {
        BluetoothGatt[] gatt = door("AA:BB:CC:DD:EE:02");
        OpenActivity a = openWithRule(ALWAYS, "AA:BB:CC:DD:EE:02");
        waitUntil(() -> ((ListView) a.findViewById(R.id.gridview)).getAdapter() != null);
        a.findViewById(R.id.open).performClick();
        // A progress dialog stays up from the tap until the result; it must be gone once the door
        // has opened.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitUntil(() -> "门已打开".equals(ShadowToast.getTextOfLatestToast()));
        assertArrayEquals(new byte[] {(byte) 0xA5, 0x5A, 0x01, (byte) 0xFF}, shadowOf(gatt[0]).getLatestWrittenBytes());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // After writing, the screen is expected to close its link to the door.
        assertTrue(shadowOf(gatt[0]).isClosed());
        assertEquals("9", WEB.last("GetGZDataB64").field("comid"));

        // a link to the door left open is made anew, and the door opens
        BleManager.getInstance().connect("AA:BB:CC:DD:EE:02", new BleGattCallback() {
            public void onStartConnect() { }
            public void onConnectFail(BleDevice d, BleException e) { }
            public void onConnectSuccess(BleDevice d, BluetoothGatt g, int s) { }
            public void onDisConnected(boolean x, BleDevice d, BluetoothGatt g, int s) { }
        });
        // The link made here through BleManager is still open when the next tap comes; the second
        // success toast shows the screen connects again instead of failing on the live link.
        waitUntil(() -> BleManager.getInstance().isConnected("AA:BB:CC:DD:EE:02"));
        a.findViewById(R.id.open).performClick();
        waitUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("门已打开", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutRulesOrWithABadAddressTheDoorStaysShut() {
        BluetoothGatt[] gatt = door("AA:BB:CC:DD:EE:04");
        // Lower-casing the second door's address gives it one the screen should turn down; the
        // first door keeps a valid address but no rule reply is set, so no rules arrive.
        WEB.answer("GetBluetoothaControl", doors("AA:BB:CC:DD:EE:04").replace("11:22:33:44:55:66", "aa:bb:cc:dd:ee:ff"));
        OpenActivity a = Robolectric.buildActivity(OpenActivity.class).setup().get();
        await("GetBluetoothaControl");
        await("GetGZDataB64");
        a.findViewById(R.id.open).performClick();
        waitUntil(() -> "开门失败".equals(ShadowToast.getTextOfLatestToast()));
        // No rules means no bytes are written, even though the door itself answers.
        assertNull(shadowOf(gatt[0]).getLatestWrittenBytes());

        shadowOf((ListView) a.findViewById(R.id.gridview)).performItemClick(1);
        // Tapping the door with the lower-case address adds exactly one more toast (two in all)
        // and leaves the dialog closed.
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // a rule's edges count in every slot; a line break after the answer is no error
        Date now = new Date();
        // Converting the current time with the same helper the screen uses gives a value that is
        // exactly on both ends of the slot.
        long kq = Constup.changeMJDateFormate(now);
        MJ mj = new MJ();
        mj.sd2 = kq + "," + kq;
        assertTrue(OpenActivity.isOpenPermission(mj, now));
        // Moving the slot to sd3 and nulling sd2 checks that a null earlier slot does not block a
        // later one.
        mj.sd3 = mj.sd2;
        mj.sd2 = null;
        assertTrue(OpenActivity.isOpenPermission(mj, now));
        String answer = "<?xml version=\"1.0\" encoding=\"utf-8\"?><string xmlns=\"http://tempuri.org/\">" + rule(ALWAYS) + "</string>";
        // The reply arrives wrapped in an XML string element; a trailing newline must decode the
        // same as none.
        assertEquals(OpenActivity.decodBase64String(answer), OpenActivity.decodBase64String(answer + "\n"));
    }

    @Test
    public void anEmptyWrongOrFailedDoorListLeavesTheDoorShut() {
        // An empty JSON array gives an adapter with 0 rows, and a tap with no doors ends in the
        // failure toast.
        WEB.answer("GetBluetoothaControl", "[]");
        ActivityController<OpenActivity> c = Robolectric.buildActivity(OpenActivity.class).setup();
        OpenActivity a = c.get();
        await("GetBluetoothaControl");
        assertEquals(0, ((ListView) a.findViewById(R.id.gridview)).getAdapter().getCount());
        a.findViewById(R.id.open).performClick();
        waitUntil(() -> "开门失败".equals(ShadowToast.getTextOfLatestToast()));

        // A reply that is not JSON must not crash the screen on the second fetch.
        WEB.answer("GetBluetoothaControl", "<b>");
        c.pause().stop().restart().start().resume();
        await("GetBluetoothaControl", 2);
        // With no replies left, the third fetch fails, giving the network-error toast with the
        // loading dialog closed.
        WEB.clear();
        c.pause().stop().restart().start().resume();
        await("GetBluetoothaControl");
        waitUntil(() -> "加载失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void refusesOutsideTheRulesTimes() {
        BluetoothGatt[] gatt = door("AA:BB:CC:DD:EE:03");
        OpenActivity a = openWithRule(LONG_AGO, "AA:BB:CC:DD:EE:03");
        ListView list = a.findViewById(R.id.gridview);
        waitUntil(() -> list.getAdapter() != null);
        // The row tap uses the same path as the open button, here with the LONG_AGO rule.
        shadowOf(list).performItemClick(0);
        waitUntil(() -> "开门失败".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(gatt[0]).getLatestWrittenBytes());

        // the refused link is closed, so a second tap gets its answer too
        shadowOf(list).performItemClick(0);
        // The refused link is closed, so the second tap also gets an answer; two toasts in all.
        waitUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("开门失败", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void bluetoothOffAsksToTurnItOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        OpenActivity a = Robolectric.buildActivity(OpenActivity.class).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("打开蓝牙", shadowOf(dialog).getTitle().toString());
        // While Bluetooth is off the door panel stays hidden.
        assertEquals(View.GONE, a.findViewById(R.id.relativeLayout).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, shadowOf(a).getNextStartedActivity().getAction());
        // The door list is never requested while Bluetooth is off, not even after the settings
        // screen is opened.
        assertEquals(0, WEB.count("GetBluetoothaControl"));
    }
}

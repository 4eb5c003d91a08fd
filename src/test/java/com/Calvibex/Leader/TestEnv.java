package com.Calvibex.Leader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.util.function.BooleanSupplier;

import stubs.WebStandIn;

/** The tests' shared set-up: the web stand-in as the app's proxy, a principal's session, waiting. */
public final class TestEnv {

    public static final WebStandIn WEB = new WebStandIn();

    static {
        try {
            WEB.start();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private TestEnv() {
    }

    /** Points the app's HTTP(S) and socket at this machine (the web stand-in, with no answers) and sets a principal's session as login does. */
    public static CalviBexApp principal() {
        WEB.clear();
        WEB.useAsProxy();
        https();
        // the message server is always one on this machine, never the address the code names
        CalviBexApp.SOCKET_SERVER = "127.0.0.1";
        CalviBexApp app = (CalviBexApp) RuntimeEnvironment.getApplication();
        app.setUid("100");
        app.setUname("王园长");
        app.setUserflag(1);
        app.setPersonComid("9");
        app.setPersonPassword("pw");
        app.setApppower("0");
        app.setComName("阳光幼儿园");
        app.setComid("9");
        app.setPassword("pw");
        app.setSynnum("9,pw");
        return app;
    }

    /** Runs the main looper until the condition holds (at most 5 s of real time). */
    public static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (true) {
            // Task by task, with the clock moving on: pull-to-refresh animations post themselves again.
            for (int i = 0; i < 500 && !looper.isIdle(); i++) {
                looper.runOneTask();
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Waits for the n-th request of the method and lets its answer reach the screen; the school's servers are reached over https only. */
    public static WebStandIn.Request await(String method, int n) {
        waitUntil(() -> WEB.count(method) >= n);
        long end = System.currentTimeMillis() + 300;
        waitUntil(() -> System.currentTimeMillis() > end);
        WebStandIn.Request last = WEB.last(method);
        assertTrue("not over https: " + last.url, last.url.startsWith("https://"));
        return last;
    }

    public static WebStandIn.Request await(String method) {
        return await(method, 1);
    }

    /** The text of the view with the id in the row at the position of the list. */
    public static String cell(android.widget.ListView list, int position, int id) {
        return ((android.widget.TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /** Sets the date on the date dialog shown last and presses its positive button. */
    public static void pickDate(int year, int month, int day) {
        android.app.DatePickerDialog picker = (android.app.DatePickerDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        picker.getDatePicker().updateDate(year, month, day);
        picker.getButton(android.app.DatePickerDialog.BUTTON_POSITIVE).performClick();
    }

    private static stubs.HttpsStandIn httpsStandIn;

    /** Points the app's https at the web stand-in too, through the https stand-in (started once). */
    public static synchronized void https() {
        if (httpsStandIn == null) {
            httpsStandIn = new stubs.HttpsStandIn(WEB.port());
            try {
                httpsStandIn.start();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        httpsStandIn.useAsProxy();
    }

    private static stubs.SocketStandIn socketStandIn;

    /** The socket stand-in (started once), with CalviBexApp.SOCKET_SERVER / SOCKET_PORT2 pointed at it. */
    public static synchronized stubs.SocketStandIn socket() {
        if (socketStandIn == null) {
            socketStandIn = new stubs.SocketStandIn();
            try {
                socketStandIn.start();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        CalviBexApp.SOCKET_SERVER = "127.0.0.1";
        CalviBexApp.SOCKET_PORT2 = socketStandIn.port();
        return socketStandIn;
    }
}

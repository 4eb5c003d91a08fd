/*
 * The start: a small Robolectric runner that plays the host's part only. It starts the web (http and
 * https) and socket stand-ins with the sample answers of stubs/test/resources/start/, points the app at them, launches
 * the MAIN/LAUNCHER activity of the manifest and starts each activity the app asks for as Android
 * would; then it prints the screens it passed and the texts on the last one and saves that screen's
 * picture as target/start.png. Not a job test (the name lacks "Test", so `mvn test` leaves it out):
 *
 *     mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 *
 * With -Dlogin=1 it types the sample principal's user name and password on the login screen and logs in.
 */
package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.Calvibex.Leader.CalviBexApp;
import com.mogujie.tt.DB.sp.SystemConfigSp;
import com.mogujie.tt.imservice.service.IMService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    /** The sample principal (any name and password do: the web stand-in answers CheckLoginLeader1102 alike). */
    private static final String USER = "yuanzhang";
    private static final String PASSWORD = "123456";
    /** How long nothing may happen before a screen counts as reached. */
    private static final long QUIET_MILLIS = 2500;

    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final List<String> passed = new ArrayList<>();
    private Application app;

    @Test
    public void start() throws Exception {
        WebStandIn web = new WebStandIn();
        web.start();
        web.loadAnswers("start");
        web.useAsProxy();
        HttpsStandIn https = new HttpsStandIn(web.port());
        https.start();
        https.useAsProxy();
        SocketStandIn socket = new SocketStandIn();
        CalviBexApp.SOCKET_SERVER = "127.0.0.1";
        CalviBexApp.SOCKET_PORT2 = socket.start();

        app = RuntimeEnvironment.getApplication();
        SystemConfigSp.instance().init(app);
        SystemConfigSp.instance().setStrConfig(SystemConfigSp.SysCfgDimension.LOGINSERVER,
                "http://127.0.0.1:" + web.port() + "/msg_server");
        // as Android would: bindService reaches the running IM service
        IMService im = Robolectric.buildService(IMService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, IMService.class), im.onBind(null));

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(launch);
        follow();
        if (System.getProperty("login") != null && top() != null) {
            Activity login = top().get();
            type(login, "username", USER);
            type(login, "pwd", PASSWORD);
            View button = login.findViewById(id("login"));
            if (button != null) {
                button.performClick();
                follow();
            }
        }

        System.out.println("Screens: " + String.join(" -> ", passed));
        if (top() == null) {
            System.out.println("The app closed every screen.");
            return;
        }
        Activity last = top().get();
        System.out.println("Last screen: " + last.getClass().getName());
        View decor = last.getWindow().getDecorView();
        printTexts(decor);
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("Last toast: " + ShadowToast.getTextOfLatestToast());
        }
        File png = new File(System.getProperty("basedir", "."), "target/start.png");
        save(decor, png);
        System.out.println("Picture: " + png.getCanonicalPath());
        web.stop();
        socket.stop();
    }

    private ActivityController<? extends Activity> top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /** Runs the main looper with the clock moving until nothing new has happened for a while. */
    private void follow() throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long quietSince = System.currentTimeMillis();
        while (System.currentTimeMillis() - quietSince < QUIET_MILLIS) {
            for (int i = 0; i < 500 && !looper.isIdle(); i++) {
                looper.runOneTask();
            }
            ShadowSystemClock.advanceBy(Duration.ofMillis(16));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                open(next);
                quietSince = System.currentTimeMillis();
            } else if (top() != null && top().get().isFinishing()) {
                // a screen that finished by itself: the one below comes back
                ActivityController<? extends Activity> done = stack.remove(stack.size() - 1);
                done.pause().stop().destroy();
                if (top() != null) {
                    top().restart().resume();
                }
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(10);
        }
    }

    /** Starts the activity of the intent as Android would: the one on top pauses, then stops. */
    private void open(Intent intent) throws Exception {
        ComponentName component = intent.getComponent();
        ActivityInfo info = app.getPackageManager().getActivityInfo(component, 0);
        Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        // singleTask / singleTop: the running instance gets the intent
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            boolean reuse = info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK
                    || info.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE
                    || (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TOP && i == stack.size() - 1);
            if (reuse && c.get().getClass() == type && !c.get().isFinishing()) {
                while (stack.size() - 1 > i) {
                    stack.remove(stack.size() - 1).pause().stop().destroy();
                }
                c.newIntent(intent);
                return;
            }
        }
        ActivityController<? extends Activity> previous = top();
        if (previous != null) {
            previous.pause();
        }
        ActivityController<? extends Activity> started = Robolectric.buildActivity(type, intent).setup();
        if (previous != null) {
            previous.stop();
            if (previous.get().isFinishing()) {
                previous.destroy();
                stack.remove(previous);
            }
        }
        stack.add(started);
        passed.add(type.getSimpleName());
    }

    private int id(String name) {
        return app.getResources().getIdentifier(name, "id", app.getPackageName());
    }

    private void type(Activity activity, String idName, String text) {
        View v = activity.findViewById(id(idName));
        if (v instanceof EditText) {
            ((EditText) v).setText(text);
        }
    }

    /** Prints each shown TextView / EditText: its id, its text (an empty field shows its hint in brackets). */
    private void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView t = (TextView) view;
            String text = t.getText().toString();
            if (text.isEmpty() && t.getHint() != null) {
                text = "(" + t.getHint() + ")";
            }
            String name = "-";
            try {
                if (view.getId() != View.NO_ID) {
                    name = app.getResources().getResourceEntryName(view.getId());
                }
            } catch (RuntimeException noName) {
                // an id made in code
            }
            System.out.println("  " + view.getClass().getSimpleName() + " " + name + ": " + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) view;
            for (int i = 0; i < g.getChildCount(); i++) {
                printTexts(g.getChildAt(i));
            }
        }
    }

    private static void save(View decor, File png) throws Exception {
        int w = decor.getWidth();
        int h = decor.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

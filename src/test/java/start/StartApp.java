/*
 * Starts a local ApiServer over stubs/server/data before the class runs and publishes its URL in
 * the ServerSettings system property; the single test then resolves the app's launcher activity
 * and launches it under Robolectric. The test alternates running main-looper tasks with
 * half-second sleeps, gathering the texts of the view tree until two passes agree or time runs
 * out, and then prints them. The class-level setup and teardown bracket the test, so the property
 * exists for the whole run and is cleared before the server stops.
 */
package start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.selrania.android.core.data.ServerSettings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the server stand-in, lets Robolectric create the Application
 * from the manifest, starts the MAIN/LAUNCHER activity and prints the texts of the visible views
 * once the background syncs have landed (or after -Dstart.seconds, 20 by default).
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * Static so that the static class hooks and the test share one server.
     */
    private static ApiServer sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        sServer = ApiServer.start(Integer.getInteger("start.port", 0), new File("stubs/server/data"));
        System.setProperty(ServerSettings.PROPERTY, sServer.url());
    }

    @AfterClass
    public static void stopServer() {
        System.clearProperty(ServerSettings.PROPERTY);
        sServer.stop();
    }

    @Test
    public void start() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Null when the manifest has no launcher activity in this package, in which case the next
        // line throws NullPointerException.
        ResolveInfo launcher = app.getPackageManager().resolveActivity(main, 0);
        Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // before the first read.
        Activity activity = Robolectric.buildActivity(type, main).setup().get();

        List<String> texts = new ArrayList<>();
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 20);
        while (System.currentTimeMillis() < end) {
            // Runs the main-looper tasks queued since the last pass, such as results posted from
            // background work, before the views are read.
            shadowOf(Looper.getMainLooper()).idle();
            List<String> now = new ArrayList<>();
            collect(activity.getWindow().getDecorView(), now);
            // With the default 20 seconds, end is the start time plus 20000 ms, so a break is
            // allowed only after 5000 ms; a repeat before then keeps polling. At 15 seconds or
            // less, the first stable repeat ends the loop. An empty list never counts as stable.
            if (now.equals(texts) && !now.isEmpty() && System.currentTimeMillis() > end - 15000L) {
                break;
            }
            texts = now;
            Thread.sleep(500);
        }
        System.out.println("== " + type.getSimpleName() + " (server " + sServer.url() + ")");
        for (String text : texts) {
            System.out.println(text);
        }
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view stops the walk for its whole subtree, because isShown also checks the
        // view's ancestors.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

/*
 * Robolectric test of the forced update path against an ApiServer started on a copy of the stub
 * data in which the required release is raised to 99.0.0. The server URL is published under
 * ServerSettings.PROPERTY before the tests and withdrawn, with the server stopped, after them. The
 * test waits for the app's ReleasesProvider to report that version, then builds the activity the
 * launcher intent resolves to and searches its view tree for a ForcedUpdateView.
 */
package be.zentevan.vtm.hetnieuws.components.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import be.zentevan.vtm.hetnieuws.R;
import be.zentevan.vtm.hetnieuws.core.ApplicationController;

import co.selrania.android.core.data.ServerSettings;
import co.selrania.android.medi.tv.releases.ReleasesProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Forced update: the server marks a release above the installed one as required; the app's start
 * stores it and the launcher shows ForcedUpdateView over the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ForcedUpdateJobTest {
    private static ApiServer sServer;

    @BeforeClass
    public static void startServer() throws Exception {
        // the server's data, with the Android release requiring a version above any installed one
        Path data = Files.createTempDirectory("releases");
        // Copies the stub files into a temporary directory so the edit below leaves the shared
        // stubs untouched; try-with-resources closes the directory listing.
        try (Stream<Path> files = Files.list(new File("stubs/server/data").toPath())) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Files.copy(file, data.resolve(file.getFileName()));
            }
        }
        Path releases = data.resolve("releases.json");
        // Matches the exact text "required": "3.0.0", spacing included, and replaces only its
        // first occurrence.
        Files.write(releases, new String(Files.readAllBytes(releases), StandardCharsets.UTF_8)
                .replaceFirst("\"required\": \"3.0.0\"", "\"required\": \"99.0.0\"").getBytes(StandardCharsets.UTF_8));
        sServer = ApiServer.start(0, data.toFile());
        System.setProperty(ServerSettings.PROPERTY, sServer.url());
    }

    @AfterClass
    public static void stopServer() {
        // Cleared so later test classes in the same JVM do not get this server's URL.
        System.clearProperty(ServerSettings.PROPERTY);
        sServer.stop();
    }

    @Test
    public void requiredReleaseShowsForcedUpdateView() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // the app's start fetched the release (as the view is injected with it)
        ForcedUpdateView injected = new ForcedUpdateView(app);
        ApplicationController.from(app).inject(injected);
        ReleasesProvider releases = injected.getReleasesProvider();
        // Polls up to 80 times with 250 ms pauses, about 20 s at most, stopping once a required
        // version appears.
        for (int i = 0; i < 80 && releases.getRequiredVersion() == null; i++) {
            Thread.sleep(250);
        }
        assertEquals("99.0.0", releases.getRequiredVersion());

        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Resolves the launcher activity from the manifest rather than naming a class, so the test
        // follows whichever activity the app declares.
        Class<? extends Activity> launcher = Class.forName(app.getPackageManager().resolveActivity(main, 0).activityInfo.name)
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
        // Runs posted main-looper work so views added after setup are in the tree.
        shadowOf(Looper.getMainLooper()).idle();
        View view = find(activity.getWindow().getDecorView());
        assertEquals(View.VISIBLE, view.getVisibility());
        // over it the drawer stays closed and the action bar is hidden
        DrawerLayout drawer = activity.findViewById(R.id.drawer_layout);
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.START));
        assertFalse(((AppCompatActivity) activity).getSupportActionBar().isShowing());
    }

    private static View find(View view) {
        if (view instanceof ForcedUpdateView) {
            return view;
        }
        // Depth-first; the condition stops at views that are not ViewGroups, and the first match
        // found is returned.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}

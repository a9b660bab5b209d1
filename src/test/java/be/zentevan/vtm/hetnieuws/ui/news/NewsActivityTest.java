/*
 * Checks the app's start against ApiServerRule's server. The first test builds the expected tab
 * labels from the categories stub file and today's first article title from the server's JSON,
 * resolves the manifest's MAIN/LAUNCHER activity, and polls until tabs and pager text match both.
 * The second builds NewsActivity from an app-scheme link without a host and checks that it stays
 * open.
 */
package be.zentevan.vtm.hetnieuws.ui.news;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import be.zentevan.vtm.hetnieuws.R;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.ApiServerRule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start: the Application (from the manifest) syncs the menu and today's blocks from the server
 * stand-in, and the launcher shows the menu's categories and today's articles.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {
    @ClassRule
    public static final ApiServerRule sServer = new ApiServerRule();

    @Test
    public void launcherShowsCategoriesAndTodaysArticles() throws Exception {
        List<String> categories = new ArrayList<>();
        categories.add("Vandaag");
        // Reads the stub file relative to the working directory; only categories with showInApp
        // true are kept, in file order after Vandaag, since assertEquals on lists compares order
        // too.
        for (JsonElement category : new JsonParser().parse(new FileReader("stubs/server/data/categories.json")).getAsJsonArray()) {
            if (category.getAsJsonObject().get("showInApp").getAsBoolean()) {
                categories.add(category.getAsJsonObject().get("name").getAsString());
            }
        }

        // Today's first article, as the server's home layout names it (titles show upper-cased)
        JsonObject home = get("feed/page-layout/home");
        // The first block of the home layout names its first article by id; a second request by id
        // gives its title.
        String id = home.getAsJsonObject("response").getAsJsonArray("items").get(0).getAsJsonObject()
                .getAsJsonArray("articles").get(0).getAsString();
        String title = get("feed/articles?ids=" + id).getAsJsonObject("response").getAsJsonArray("items")
                .get(0).getAsJsonObject().get("title").getAsString().toUpperCase();

        // The MAIN/LAUNCHER activity of the manifest
        Context app = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // The package manager resolves the manifest's launcher entry, so the test follows whatever
        // activity the manifest declares.
        Class<? extends Activity> launcher = Class.forName(app.getPackageManager().resolveActivity(main, 0).activityInfo.name)
                .asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, main).setup().get();
        List<String> tabs = new ArrayList<>();
        List<String> texts = new ArrayList<>();
        // Stops once the tabs equal the expected list and the pager shows the title, or after 80
        // rounds of 250 ms; the asserts then report what was last seen.
        for (int i = 0; i < 80 && (!tabs.equals(categories) || !texts.toString().contains(title)); i++) {
            Thread.sleep(250);
            shadowOf(Looper.getMainLooper()).idle();
            tabs = texts(activity.findViewById(R.id.news_tabs));
            texts = texts(activity.findViewById(R.id.news_viewpager));
        }

        assertEquals(categories, tabs);
        assertTrue(texts.toString(), texts.toString().contains(title));
    }

    @Test
    public void aLinkWithTheAppSchemeButNoHostStillOpensTheNewsScreen() {
        Context app = RuntimeEnvironment.getApplication();
        // The URI has the scheme but no double slash, so it carries no host; setClass sends it
        // straight to NewsActivity.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("vtmnieuws:article/1001")).setClass(app, NewsActivity.class);

        NewsActivity activity = Robolectric.buildActivity(NewsActivity.class, link).setup().get();

        // Not finishing means the screen handled the hostless link without closing itself.
        assertFalse(activity.isFinishing());
    }

    private static JsonObject get(String path) throws Exception {
        // A blocking request on the test thread; try-with-resources closes the response after its
        // body is read.
        try (Response response = new OkHttpClient().newCall(new Request.Builder().url(sServer.url() + path).build()).execute()) {
            return new JsonParser().parse(response.body().string()).getAsJsonObject();
        }
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Only shown, non-empty TextViews count, so hidden tabs or pages add no text.
        if (view.isShown() && view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}

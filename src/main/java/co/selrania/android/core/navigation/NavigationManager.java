/*
 * Routes a Uri to the first handler that accepts it, and falls back to a browser for web links.
 * open(NavigationContext, Uri) tries each ModuleManager module that implements Navigateable, then
 * each registered Navigator, then unwraps a nested link carried in a query parameter of a
 * configured website URL. Last, it shows http and https links in a Custom Tab or a viewer app. The
 * website URLs, the deep link parameter name and the navigators come from setters, so they only
 * take part once set. Static helpers launch another app or its store page, and buildUrl starts a
 * Uri with the default scheme.
 */
package co.selrania.android.core.navigation;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.customtabs.CustomTabsIntent;
import android.text.TextUtils;

import co.selrania.android.core.modules.CoreModule;
import co.selrania.android.core.modules.ModuleManager;
import co.selrania.android.navigation.Navigator;
import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.crashlogging.CrashLoggingService;
import co.selrania.android.serviceprovider.core.logging.LoggingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

public class NavigationManager {

    public static final String APPID_VTM_KZOOM                          = "be.medialaan.vtmkzoom";
    public static final String APPID_VTM_ZENDERAPP                      = "be.zentevan.vtm.zenderapp";
    public static final String APPID_VTM_NIEUWS                         = "be.zentevan.vtm.hetnieuws";
    public static final String APPID_VTM_KOKEN                          = "be.zesta.phone";
    public static final String SCHEME_WILDCARD                          = "*";
    public static final String HOSTNAME_WILDCARD                        = "*";

    private String mDefaultScheme;
    private ModuleManager mModuleManager;
    private List<String> mWebsiteUrls                                   = new ArrayList<>();
    /**
     * Name of the query parameter that holds the nested link; an empty string also turns the
     * unwrapping step off.
     */
    private String mDeepLinkParameter                                   = "app-context";
    /**
     * A Vector, so add and remove are synchronized; navigators are only consulted when the
     * NavigationContext carries a Context.
     */
    private List<Navigator> mNavigators                                 = new Vector<>();

    /**
     * getLaunchIntentForPackage returns null when the package is not installed, so addCategory
     * then throws. That exception, or any launch failure, is swallowed and the store page is tried
     * instead.
     */
    public static boolean openAppOrStore(@NonNull Context context, @NonNull String packageName) {
        try {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            context.startActivity(launchIntent);
            return true;
        } catch (Exception e) {}
        return openInStore(context, packageName);
    }

    public static boolean openInStore(@NonNull Context context, @NonNull String packageName) {
        try {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
            return true;
        } catch (Exception e) {}
        return false;
    }

    public NavigationManager(@NonNull ModuleManager moduleManager, @NonNull String defaultScheme) {
        mModuleManager = moduleManager;
        mDefaultScheme = defaultScheme;
    }

    @Deprecated
    public void setWebsiteUrl(@Nullable String websiteUrl) {
        addWebsiteUrl(websiteUrl);
    }

    public void addWebsiteUrl(@Nullable String websiteUrl) {
        mWebsiteUrls.add(websiteUrl);
    }

    public void setDeepLinkParameter(@NonNull String parameter) {
        mDeepLinkParameter = parameter;
    }

    public void registerNavigator(@NonNull Navigator navigator) {
        mNavigators.add(navigator);
    }

    public void unregisterNavigator(@NonNull Navigator navigator) {
        mNavigators.remove(navigator);
    }

    /**
     * With no Context, navigators are skipped and the browser fallback cannot succeed, so only
     * modules and nested-link unwrapping can handle the Uri.
     */
    public boolean open(@NonNull Uri uri) {
        return open(new NavigationContext(), uri);
    }

    public boolean open(@Nullable Context ctx, @NonNull Uri uri) {
        NavigationContext navigationContext = new NavigationContext();
        navigationContext.context = ctx;
        return open(navigationContext, uri);
    }

    public boolean open(@Nullable Activity ctx, @NonNull Uri uri) {
        NavigationContext navigationContext = new NavigationContext();
        navigationContext.context = ctx;
        return open(navigationContext, uri);
    }

    /**
     * Returns true only when a module, a navigator, or a nested link reached through recursion
     * reports that it handled the Uri.
     */
    public boolean open(@NonNull NavigationContext navigationContext, @NonNull Uri uri) {
        ServiceProvider.get(LoggingService.class).log("NavigationManager", uri.toString());

        // Module order decides precedence: the first Navigateable module whose schemes and hosts
        // match and whose navigate returns true wins. A module that throws is logged and skipped,
        // and the search goes on.
        for (CoreModule module : mModuleManager.all()) {
            try {
                if (!(module instanceof Navigateable)) {
                    continue;
                }
                Navigateable navigateable = (Navigateable) module;
                if (open(navigationContext, uri, navigateable)) {
                    return true;
                }
            } catch (Throwable t) {
                ServiceProvider.get(LoggingService.class).log(this, t);
            }
        }

        if (navigationContext.context != null) {
            // Navigators are asked in registration order, and the first that returns true ends the
            // search.
            for (Navigator navigator : mNavigators) {
                if (navigator.open(navigationContext.context, uri)) {
                    return true;
                }
            }
        }

        if (mWebsiteUrls.size() > 0 && !TextUtils.isEmpty(mDeepLinkParameter)) {
            for (String websiteUrl : mWebsiteUrls) {
                String websiteHost = Uri.parse(websiteUrl).getHost();
                String deeplinkHost = uri.getHost();

                if (websiteHost != null && deeplinkHost != null &&
                        TextUtils.equals(websiteHost.replace("www.", ""), deeplinkHost.replace("www.", ""))) {
                    // deeplink, open nested
                    if (uri.getQueryParameter(mDeepLinkParameter) != null) {
                        String nestedDeepLink = uri.getQueryParameter(mDeepLinkParameter);
                        try {
                            Uri nestedUri = Uri.parse(nestedDeepLink);
                            return open(navigationContext, nestedUri);
                        } catch (Exception e) {}
                    }
                }
            }
        }

        // Reached only when nothing else handled the link. Even when a tab or viewer is launched
        // here, the method still returns false.
        if (TextUtils.equals(uri.getScheme(), "http") || TextUtils.equals(uri.getScheme(), "https")) {

            Context ctx = navigationContext.context;

            // A ContextWrapper around an Activity is unwrapped one level so the Custom Tab can
            // launch from the Activity; deeper wrapping is left as it is.
            if (!(ctx instanceof Activity) && ctx instanceof ContextWrapper) {
                ctx = ((ContextWrapper) ctx).getBaseContext();
            }

            try {
                // Custom Tabs need an Activity. Any other context uses a plain ACTION_VIEW intent,
                // which needs FLAG_ACTIVITY_NEW_TASK outside an Activity.
                if (ctx instanceof Activity) {

                    CustomTabsIntent customTabIntent = new CustomTabsIntent.Builder()
                            .setToolbarColor(Color.BLACK)
                            .setShowTitle(true)
                            .enableUrlBarHiding()
                            .build();
                    customTabIntent.launchUrl((Activity)ctx, uri);

                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ctx.startActivity(intent);
                }
            } catch (Exception e) {
                // Any failure, including a null context or no app to show the link, is wrapped
                // with the Uri and sent to the crash logging service instead of propagating.
                Exception exception = new Exception("Couldn't open url " + uri.toString(), e);
                ServiceProvider.get(CrashLoggingService.class).logException(exception);
            }
        }

        return false;
    }

    public boolean open(@NonNull NavigationContext navigationContext, @NonNull Uri uri, @NonNull Navigateable navigateable) {
        String scheme = uri.getScheme();
        String hostName = uri.getHost();

        List<String> schemes = Arrays.asList(navigateable.getSchemes());
        if (!schemes.contains(SCHEME_WILDCARD) && !schemes.contains(scheme)) {
            return false;
        }

        List<String> hostNames = Arrays.asList(navigateable.getHostNames());
        if (!hostNames.contains(HOSTNAME_WILDCARD) && !hostNames.contains(hostName)) {
            return false;
        }

        if (navigateable.navigate(navigationContext, uri)) {
            return true;
        }

        return false;
    }


    /**
     * Only the scheme is set; callers add authority, path and query before calling build.
     */
    @NonNull
    public Uri.Builder buildUrl() {
        return buildUrl(mDefaultScheme);
    }

    @NonNull
    public Uri.Builder buildUrl(@NonNull String scheme) {
        return new Uri.Builder()
                .scheme(scheme);
    }
}

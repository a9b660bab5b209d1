/*
 * Hosts a web-based account screen (login, registration and dashboard) inside a WebView that the
 * Gigya web bridge drives. newInstance packs the settings into the arguments Bundle, and onCreate
 * has the application's injector fill in the account manager. onCreateView then reads the
 * arguments, resets stale Gigya and Facebook sessions, attaches the bridge and configures the
 * WebView with popup support. Finally it loads an HTML asset whose placeholders are filled from
 * those arguments. Once the page becomes visible, a bridge script is injected and either the
 * dashboard or the login view is shown, depending on the manager's login state.
 */
package co.selrania.android.medi.core.gigya.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import co.selrania.android.medi.core.R;
import co.selrania.android.medi.core.gigya.GigyaApiManager;
import co.selrania.android.medi.core.gigya.dagger.MediCoreDaggerAppController;
import co.selrania.android.serviceprovider.core.ServiceProvider;
import co.selrania.android.serviceprovider.core.logging.LoggingService;

import com.facebook.login.LoginManager;
import com.gigya.socialize.GSObject;
import com.gigya.socialize.GSResponse;
import com.gigya.socialize.android.GSAPI;
import com.gigya.socialize.android.GSWebBridge;
import com.gigya.socialize.android.event.GSWebBridgeListener;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.inject.Inject;

@Deprecated
public class GigyaAccountFragment extends Fragment {

    /**
     * These are the Bundle keys under which newInstance stores each setting and from which
     * onCreateView reads it back, so a key's text must not change between the two.
     */
    public static final String   ARG_API_KEY     = "GigyaAccountFragment.Gigya.API_KEY";
    public static final String   ARG_FACEBOOK_ID = "GigyaAccountFragment.Arg.FacebookId";
    public static final String   ARG_BASE_URL    = "GigyaAccountFragment.Arg.BaseUrl";
    public static final String   ARG_BRAND       = "GigyaAccountFragment.Arg.Brand";
    public static final String   ARG_PLATFORM    = "GigyaAccountFragment.Arg.RegSource";
    public static final String   ARG_PATH_SCREENS = "GigyaAccountFragment.Arg.PathScreens";
    public static final String   ARG_CSS_SOURCE  = "GigyaAccountFragment.Arg.CssSource";
    public static final String   ARG_JS_SOURCE   = "GigyaAccountFragment.Arg.JsSource";
    public static final String   ARG_ACTION   = "GigyaAccountFragment.action";

    /**
     * This is set by the injector in onCreate and must be in place before the bridge and page
     * callbacks call refreshAccountInfo or isLoggedIn.
     */
    @Inject
    GigyaApiManager mGigyaApiManager;

    /**
     * These hold copies of the arguments, taken in onCreateView; each one fills one placeholder in
     * the HTML asset, except mBaseUrl, which becomes the page's base URL.
     */
    protected String    mApiKey;
    protected String    mFacebookId;
    protected String    mBaseUrl;
    protected String    mBrand;
    protected String    mPlatform;
    protected String    mPathScreens;
    protected String    mCssSource;
    protected String    mJsSource;
    protected String    mAction;

    /**
     * This is the main WebView from the layout; popup WebViews are added to it as children, and it
     * is set to null in onDestroyView.
     */
    protected WebView    mWebView;

    /**
     * Creates a new instance of this fragment.
     * @param apiKey - the gigya provided api key
     * @param facebookId - the facebook application id
     * @param baseUrl - the base url
     * @param brand - the brand to use for login and registration
     * @param platform - the platform to use for login and registration
     * @return a valid {@link GigyaAccountFragment} instance or null
     */
    @Nullable
    public static GigyaAccountFragment newInstance(@NonNull final String apiKey,
                                                   @NonNull final String facebookId,
                                                   @NonNull final String baseUrl,
                                                   @NonNull final String brand,
                                                   @NonNull final String platform,
                                                   @NonNull final String pathScreens,
                                                   @NonNull final String cssSource,
                                                   @NonNull final String jsSource,
                                                   @NonNull final String action) {
        // The settings travel in the arguments Bundle rather than through a constructor, so the
        // framework can rebuild the fragment with the same values.
        final GigyaAccountFragment fragment = new GigyaAccountFragment();
        final Bundle args = new Bundle();

        args.putString(ARG_API_KEY, apiKey);
        args.putString(ARG_FACEBOOK_ID, facebookId);
        args.putString(ARG_BASE_URL, baseUrl);
        args.putString(ARG_BRAND, brand);
        args.putString(ARG_PLATFORM, platform);
        args.putString(ARG_PATH_SCREENS, pathScreens);
        args.putString(ARG_CSS_SOURCE, cssSource);
        args.putString(ARG_JS_SOURCE, jsSource);
        args.putString(ARG_ACTION, action);

        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The cast requires the application object to implement MediCoreDaggerAppController;
        // injection must run here, before onCreateView wires the callbacks that use
        // mGigyaApiManager.
        super.onCreate(savedInstanceState);
        ((MediCoreDaggerAppController) getActivity().getApplicationContext()).inject(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final ViewGroup result = (ViewGroup) inflater.inflate(R.layout.lib_gigya_webview, container, false);

        mWebView = (WebView) result.findViewById(R.id.webview);

        // Without arguments, the fields keep their current values, which are null on a fresh
        // instance.
        if (getArguments() != null) {
            mApiKey = getArguments().getString(ARG_API_KEY);
            mFacebookId = getArguments().getString(ARG_FACEBOOK_ID);
            mBaseUrl = getArguments().getString(ARG_BASE_URL);
            mBrand = getArguments().getString(ARG_BRAND);
            mPlatform = getArguments().getString(ARG_PLATFORM);
            mPathScreens = getArguments().getString(ARG_PATH_SCREENS);
            mCssSource = getArguments().getString(ARG_CSS_SOURCE);
            mJsSource = getArguments().getString(ARG_JS_SOURCE);
            mAction = getArguments().getString(ARG_ACTION);
        }

        // An expired or otherwise invalid session is dropped and the user is logged out, so the
        // page starts from a logged-out state.
        if (GSAPI.getInstance().getSession() != null && !GSAPI.getInstance().getSession().isValid()) {
            GSAPI.getInstance().setSession(null);
            GSAPI.getInstance().logout();
        }

        // When no Gigya session exists, any Facebook login is also cleared; failures are swallowed
        // so they cannot stop the view from being built.
        if (GSAPI.getInstance().getSession() == null) {
            try {
                LoginManager.getInstance().logOut();
            } catch (Exception ignored) {}
        }

        // The bridge routes plugin events and login responses from the page to this listener; a
        // "loginSuccess" event makes the manager reload the account data.
        GSWebBridge.attach(getActivity(), mWebView, new GSWebBridgeListener() {
            @Override
            public void onPluginEvent(WebView webView, GSObject gsObject, String eventName) {
                if(gsObject!=null) {
                    ServiceProvider.get(LoggingService.class).log(2, "onPluginEvent: ", eventName + ": " + gsObject.toString());
                }

                if (TextUtils.equals(eventName, "loginSuccess")) {
                    mGigyaApiManager.refreshAccountInfo();
                }
            }

            @Override
            public void onLoginResponse(WebView webView, GSResponse gsResponse) {
                super.onLoginResponse(webView, gsResponse);

                if (gsResponse != null) {
                    ServiceProvider.get(LoggingService.class).log(2, "onLoginResponse", gsResponse.toString());
                }
            }
        });

        // Multiple-window support is what lets the page's window.open calls reach onCreateWindow
        // below, where they become in-app popups.
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setSupportMultipleWindows(true);
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.setWebViewClient(new CustomWebClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
                // Each popup is a new WebView with the same clients, added as a child of the
                // opener. It is handed back through the WebViewTransport, and sendToTarget
                // finishes the request; returning true reports that a window was created.
                WebView newWebView = new WebView(view.getContext());
                newWebView.getSettings().setJavaScriptEnabled(true);
                newWebView.setWebChromeClient(this);
                newWebView.setWebViewClient(new CustomWebClient());
                newWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                view.addView(newWebView);
                ((WebView.WebViewTransport)resultMsg.obj).setWebView(newWebView);
                resultMsg.sendToTarget();
                return true;
            }

            @Override
            public void onCloseWindow(WebView window) {
                super.onCloseWindow(window);
                // Only popups are removed and destroyed; the main view stays until the view goes.
                if (window == mWebView) {
                    return;
                }
                // The popup is detached from its parent before being destroyed, so a destroyed
                // view is never left in the layout.
                if (window.getParent() instanceof ViewGroup) {
                    ((ViewGroup) window.getParent()).removeView(window);
                }
                window.destroy();
            }
        });

        loadLocalHtml();

        return result;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The bridge is detached first so that no event reaches the listener while the views are
        // being torn down.
        GSWebBridge.detach(mWebView);
        // Popups still open are children of the main view.
        for (int i = mWebView.getChildCount() - 1; i >= 0; i--) {
            if (mWebView.getChildAt(i) instanceof WebView) {
                ((WebView) mWebView.getChildAt(i)).destroy();
            }
        }
        mWebView = null;
    }

    @NonNull
    protected String getFileContent(String filePath) {
        try {
            StringBuilder builder = new StringBuilder();
            InputStream inputStream = getActivity().getAssets().open(filePath);

            BufferedReader in = new BufferedReader(
                    new InputStreamReader(inputStream, "UTF-8"));
            String str;

            while ((str = in.readLine()) != null) {
                builder.append(str);
            }

            in.close();

            return builder.toString();
        } catch (Exception e) {
            ServiceProvider.get(LoggingService.class).log(2, "getFileContent", filePath + ": " + e.toString());
            return "";
        }
    }

    protected void loadLocalHtml() {
        // String.replace substitutes every occurrence of a placeholder; for example, with brand
        // "x", each "[brand]" in the asset becomes "x". An unreadable asset gives an empty page.
        String source = getFileContent(getAssetLocation());
        source = source.replace("[api_key]", mApiKey)
                .replace("[facebook_id]", mFacebookId)
                .replace("[brand]", mBrand)
                .replace("[platform]", mPlatform)
                .replace("[path_screens]", mPathScreens)
                .replace("[css_source]", mCssSource)
                .replace("[js_source]", mJsSource)
                .replace("[sso_action]", mAction);

        // Loading the page with mBaseUrl as its base URL makes its relative links and its origin
        // resolve against that URL rather than a blank origin.
        mWebView.loadDataWithBaseURL(mBaseUrl, source, "text/html", "UTF-8", null);

        // The page's scripts can reach this object through the global name MLAccountWebKitBridge.
        mWebView.addJavascriptInterface(new MLAccountWebKitBridge(), "MLAccountWebKitBridge");
        CookieManager.getInstance().setAcceptCookie(true);
        // The third-party cookie setting only exists from Lollipop onward; on older versions, only
        // the global cookie switch above is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
        }
    }

    /**
     * The URL is opened with an ACTION_VIEW intent, so the system picks an external app to show
     * it.
     */
    protected void openCustomUrl(@NonNull final String url) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(intent);
    }

    @NonNull
    protected String getAssetLocation() {
        return "medialaan_sso.html";
    }

    /**
     * This client is shared by the main view and every popup, so bridge URLs and external links
     * are handled the same way in each.
     */
    private class CustomWebClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // The bridge gets the first chance at each URL; other URLs go to an external app, but
            // only while the fragment is still attached to an activity. Returning true means the
            // WebView itself never navigates away from the page.
            if (!GSWebBridge.handleUrl(view, url)) {
                if(getActivity()!=null) {
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
            }

            return true;
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            super.onPageCommitVisible(view, url);

            view.loadUrl("javascript:" + getFileContent("AccountWebBridge.js"));

            if (mGigyaApiManager.isLoggedIn()) {
                view.loadUrl("javascript:window.jsBridge.facade.showView('dashboard')");
            } else {
                view.loadUrl("javascript:window.jsBridge.facade.showView('login', { tier: 'full', context: 'vod' })");
            }
        }
    }
}

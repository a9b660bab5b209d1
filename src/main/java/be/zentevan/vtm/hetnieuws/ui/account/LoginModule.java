/*
 * Turns deep links with the vtmnieuws scheme and login host into a launch of LoginActivity set to
 * log in, passing on any tierContext and tier query parameters. navigate builds the intent from
 * the URI and starts it from the NavigationContext's context. A result is requested only when that
 * context is an Activity.
 */
package be.zentevan.vtm.hetnieuws.ui.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import co.selrania.android.core.modules.CoreModule;
import co.selrania.android.core.navigation.Navigateable;
import co.selrania.android.core.navigation.NavigationContext;
import co.selrania.android.medi.core.gigya.TierContext;

import java.util.Map;

public class LoginModule extends CoreModule implements Navigateable {

    public static final String HOSTNAME = "login";

    /**
     * Request code for the login launch. A calling Activity matches it in onActivityResult to pick
     * up the login outcome.
     */
    public static final int REQUEST_LOGIN = 200;

    // CONSTRUCTORS
    public LoginModule(@NonNull Context appC, @Nullable Map<String, Object> params) {
        super(appC, params);
    }

    // IMPLEMENTATIONS - NAVIGATEABLE
    @Override public String[] getSchemes() { return new String[]{ "vtmnieuws" }; }

    @Override public String[] getHostNames() {
        return new String[]{ HOSTNAME };
    }

    /**
     * Returns false when the NavigationContext has no context, so nothing is launched. Returns
     * true once the activity has been started.
     */
    @Override
    public boolean navigate(@NonNull NavigationContext navigationContext, @NonNull Uri uri) {

        if (navigationContext.context != null) {

            Intent intent = new Intent(navigationContext.context, LoginActivity.class);
            // Without the login action LoginActivity ignores the tier parameters below.
            intent.putExtra(LoginActivity.PARAM_ACTION, LoginActivity.ACTION_LOGIN);

            // A parameter is only copied when the URI carries it, so a missing parameter leaves no
            // extra at all instead of a null one. A link names the context by its tierParam
            // ("vod"); LoginActivity reads the constant's name.
            if (uri.getQueryParameter("tierContext") != null) {
                String tierContext = uri.getQueryParameter("tierContext");
                // Turns a tierParam value into the matching constant's name. A value that matches
                // no constant is passed on unchanged.
                for (TierContext context : TierContext.values()) {
                    if (tierContext.equals(context.getTierParam())) {
                        tierContext = context.name();
                    }
                }
                intent.putExtra("tierContext", tierContext);
            }

            if (uri.getQueryParameter("tier") != null) {
                intent.putExtra("tier", uri.getQueryParameter("tier"));
            }

            // With CLEAR_TOP, a LoginActivity already in the task is brought forward and the
            // activities above it are closed. With SINGLE_TOP, that instance gets the intent
            // instead of a second one being created.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            // Only an Activity can start for a result, so other contexts launch without one.
            if (navigationContext.context instanceof Activity) {
                ((Activity) navigationContext.context).startActivityForResult(intent, REQUEST_LOGIN);
            } else {
                navigationContext.context.startActivity(intent);
            }
            return true;
        }
        return false;
    }

    /**
     * This module shows no views of its own, so it claims none.
     */
    @Override public boolean isViewFromModule(@NonNull Object view) {
        return false;
    }

}

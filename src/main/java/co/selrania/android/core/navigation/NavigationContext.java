/*
 * Carries the optional Context and ActivityOptions that navigation handlers receive with the Uri
 * being opened.
 */
package co.selrania.android.core.navigation;

import android.app.ActivityOptions;
import android.content.Context;
import android.support.annotation.Nullable;

public class NavigationContext {

    @Nullable
    public Context context;

    @Nullable
    public ActivityOptions activityOptions;
}

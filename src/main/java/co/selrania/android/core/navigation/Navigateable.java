/*
 * Contract for a module that opens navigation Uris whose scheme and host it lists, where "*"
 * matches any value.
 */
package co.selrania.android.core.navigation;

import android.net.Uri;
import android.support.annotation.NonNull;

public interface Navigateable {

    boolean navigate(@NonNull NavigationContext context, @NonNull Uri uri);

    String[] getSchemes();

    String[] getHostNames();

    boolean isViewFromModule(@NonNull Object view);
}

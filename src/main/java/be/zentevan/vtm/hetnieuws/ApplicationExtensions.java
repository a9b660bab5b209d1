/*
 * Two static hooks that take a context and have empty bodies, so calling either one has no effect.
 */
package be.zentevan.vtm.hetnieuws;

import android.content.Context;

public class ApplicationExtensions {
    public static void onApply( Context context) {
    }

    public static void reportObjectToDexter(Context context, Object object) { }
}

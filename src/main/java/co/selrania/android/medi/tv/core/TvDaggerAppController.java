/*
 * Exposes a Dagger object graph and a way to have dependencies injected into any given object.
 */
package co.selrania.android.medi.tv.core;

import android.support.annotation.NonNull;

import dagger.ObjectGraph;

public interface TvDaggerAppController {

    @NonNull
    ObjectGraph getObjectGraph();

    void inject(Object injectionTarget);
}

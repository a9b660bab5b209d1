package co.selrania.android.medi.tv;

import android.app.Application;

import co.selrania.android.medi.tv.core.TvDaggerAppController;

import dagger.ObjectGraph;

/**
 * The Dagger host the TV data classes cast their context to, standing where the app's
 * ApplicationController stands; each test gives it the graph of a {@link TvModule}.
 */
public class TvTestApp extends Application implements TvDaggerAppController {
    ObjectGraph mGraph;

    @Override
    public ObjectGraph getObjectGraph() {
        return mGraph;
    }

    @Override
    public void inject(Object injectionTarget) {
        mGraph.inject(injectionTarget);
    }
}

package co.selrania.android.medi.tv;

import android.app.Application;

import co.selrania.android.medi.tv.core.TvDaggerAppController;

import dagger.ObjectGraph;

/**
 * The application of the TV provider tests: its object graph holds what the test bound in
 * {@link #module} before the first provider is built.
 */
public class AccountTestApp extends Application implements TvDaggerAppController {
    public final AccountTestModule module = new AccountTestModule();
    private ObjectGraph graph;

    @Override
    public ObjectGraph getObjectGraph() {
        if (graph == null) {
            graph = ObjectGraph.create(module);
        }
        return graph;
    }

    @Override
    public void inject(Object injectionTarget) {
        getObjectGraph().inject(injectionTarget);
    }
}

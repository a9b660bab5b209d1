// Stand-in for com.branovex.android.network.ModifierDataSourceFactory (data sources whose requests pass the request modifiers): only the members that the first-commit files call.
package com.branovex.android.network;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;

import java.util.List;
import java.util.Map;

public final class ModifierDataSourceFactory implements DataSourceFactory {
    private final DataSourceFactory base;
    private final int contentType;
    private final List<RequestModifier> modifiers;
    private final NetworkConfiguration configuration;

    public ModifierDataSourceFactory(DataSourceFactory base, int contentType, List<RequestModifier> modifiers, NetworkConfiguration configuration) {
        this.base = base;
        this.contentType = contentType;
        this.modifiers = modifiers;
        this.configuration = configuration;
    }

    /** Manifest requests (type 0) for the default track type, media requests (type 1) otherwise. */
    @Override
    public DataSource createDataSource() {
        int requestType = contentType == C.TRACK_TYPE_DEFAULT ? 0 : 1;
        if (base instanceof DefaultDataSourceFactory) {
            return ((DefaultDataSourceFactory) base).createDataSource(requestType, modifiers);
        }
        return base.createDataSource();
    }

    @Override
    public Map<String, String> getQueryParameter() {
        return base.getQueryParameter();
    }

    @Override
    public Map<String, String> getHeaderParameter() {
        return base.getHeaderParameter();
    }
}

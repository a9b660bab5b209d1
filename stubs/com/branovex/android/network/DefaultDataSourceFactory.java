// Stand-in for com.branovex.android.network.DefaultDataSourceFactory (the player SDK's HTTP data source factory): only the members that the first-commit files call.
package com.branovex.android.network;

import android.content.Context;

import com.branovex.android.player.PlayerController;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.util.HashMap;
import java.util.Map;

public final class DefaultDataSourceFactory implements DataSourceFactory {
    private final TransferListener listener;
    private final Map<String, String> queryParameters = new HashMap<>();
    private final Map<String, String> headerParameters = new HashMap<>();

    public DefaultDataSourceFactory(Context context, TransferListener listener, PlayerController controller) {
        this.listener = listener;
    }

    @Override
    public DataSource createDataSource() {
        return new HttpDataSource(listener, 0, null, headerParameters);
    }

    DataSource createDataSource(int requestType, java.util.List<RequestModifier> modifiers) {
        return new HttpDataSource(listener, requestType, modifiers, headerParameters);
    }

    @Override
    public Map<String, String> getQueryParameter() {
        return queryParameters;
    }

    @Override
    public Map<String, String> getHeaderParameter() {
        return headerParameters;
    }
}

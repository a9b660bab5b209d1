// Stand-in for com.branovex.android.network.DataSourceFactory (the player SDK's data source factory): only the members that the first-commit files call.
package com.branovex.android.network;

import com.google.android.exoplayer2.upstream.DataSource;

import java.util.Map;

public interface DataSourceFactory {
    DataSource createDataSource();

    Map<String, String> getQueryParameter();

    Map<String, String> getHeaderParameter();
}

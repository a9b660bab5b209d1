// Stand-in for com.branovex.android.network.NetworkConfiguration (the player SDK's retry settings): only the members that the first-commit files call.
package com.branovex.android.network;

import com.google.android.exoplayer2.upstream.RetryCounter;

public final class NetworkConfiguration {
    public static final class RetryConfiguration {
        public final int maxAttempts;

        public RetryConfiguration(int maxAttempts) {
            this.maxAttempts = maxAttempts;
        }

        public RetryCounter toCounter() {
            return new RetryCounter(maxAttempts);
        }
    }

    public final RetryConfiguration manifestRetryConfiguration;
    public final RetryConfiguration segmentsRetryConfiguration;

    public NetworkConfiguration(RetryConfiguration manifestRetryConfiguration, RetryConfiguration segmentsRetryConfiguration) {
        this.manifestRetryConfiguration = manifestRetryConfiguration;
        this.segmentsRetryConfiguration = segmentsRetryConfiguration;
    }
}

// Stand-in for com.branovex.android.player.ExtendedMediaDrmCallback (a licence callback that reports the server date and key ids of its last request): only the members that the first-commit files call.
package com.branovex.android.player;

import com.google.android.exoplayer2.drm.MediaDrmCallback;

import java.util.List;

public interface ExtendedMediaDrmCallback extends MediaDrmCallback {
    long getServerDateForLastRequest();

    List getSupportedKeyIdsForLastRequest();

    void reset();
}

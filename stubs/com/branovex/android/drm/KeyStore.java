// Stand-in for com.branovex.android.drm.KeyStore (storage of offline licence data): only the members that the first-commit files call.
package com.branovex.android.drm;

import com.branovex.android.player.DrmKeyStorage;

public interface KeyStore {
    DrmKeyStorage get(String offlineId);

    void add(String offlineId, DrmKeyStorage storage);

    void delete(String offlineId);
}

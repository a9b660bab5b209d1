// Stand-in for com.branovex.android.drm.MemoryKeyStore (a key store kept in memory): only the members that the player wrapper calls.
package com.branovex.android.drm;

import com.branovex.android.player.DrmKeyStorage;

import java.util.HashMap;
import java.util.Map;

public final class MemoryKeyStore implements KeyStore {
    private final Map<String, DrmKeyStorage> entries = new HashMap<>();

    @Override
    public synchronized DrmKeyStorage get(String offlineId) {
        return entries.get(offlineId);
    }

    @Override
    public synchronized void add(String offlineId, DrmKeyStorage storage) {
        entries.put(offlineId, storage);
    }

    @Override
    public synchronized void delete(String offlineId) {
        entries.remove(offlineId);
    }
}

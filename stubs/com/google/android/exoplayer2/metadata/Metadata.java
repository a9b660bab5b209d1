// Stand-in for com.google.android.exoplayer2.metadata.Metadata (ExoPlayer 2 metadata): only the members that the first-commit files call.
package com.google.android.exoplayer2.metadata;

import java.util.Arrays;
import java.util.List;

public final class Metadata {
    public interface Entry {
    }

    private final Entry[] entries;

    public Metadata(Entry... entries) {
        this.entries = entries;
    }

    public int length() {
        return entries.length;
    }

    public Entry get(int index) {
        return entries[index];
    }

    public List<Entry> asList() {
        return Arrays.asList(entries);
    }
}

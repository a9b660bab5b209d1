// Stand-in for com.branovex.android.player.BranovexLoadControl (the player SDK's load control): only the members that the first-commit files call.
package com.branovex.android.player;

import com.google.android.exoplayer2.LoadControl;

/** Keeps the buffer settings it is given and answers from them. */
public final class BranovexLoadControl implements LoadControl {
    public static final class Allocator {
        private int totalBytesAllocated;

        public int getTotalBytesAllocated() {
            return totalBytesAllocated;
        }
    }

    private final Allocator allocator = new Allocator();
    private BufferConfiguration configuration;

    public BranovexLoadControl(BufferConfiguration configuration) {
        this.configuration = configuration;
    }

    public void updateBufferConfiguration(BufferConfiguration configuration) {
        this.configuration = configuration;
    }

    public Allocator getAllocator() {
        return allocator;
    }

    public int getTargetBufferSize() {
        return configuration.bufferSizeBytes;
    }

    public long getMinBufferUs() {
        return configuration.lowMediaTimeMs * 1000;
    }

    public long getMaxBufferUs() {
        return configuration.highMediaTimeMs * 1000;
    }
}

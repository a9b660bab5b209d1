// Stand-in for com.google.android.exoplayer2.Timeline (ExoPlayer 2 timeline): only the members that the first-commit files call.
package com.google.android.exoplayer2;

/**
 * This stub's timeline has windows only; the library's Timeline also has periods, counted and read
 * through their own methods.
 */
public abstract class Timeline {

    public static final class Window {
        public long windowStartTimeMs = C.TIME_UNSET;
        public boolean isDynamic;
        public long durationUs = C.TIME_UNSET;
        public long positionInFirstPeriodUs;

        public Window set(long windowStartTimeMs, boolean isDynamic, long durationUs, long positionInFirstPeriodUs) {
            this.windowStartTimeMs = windowStartTimeMs;
            this.isDynamic = isDynamic;
            this.durationUs = durationUs;
            this.positionInFirstPeriodUs = positionInFirstPeriodUs;
            return this;
        }

        public long getDurationMs() {
            return C.usToMs(durationUs);
        }

        public long getDurationUs() {
            return durationUs;
        }
    }

    public static final Timeline EMPTY = new Timeline() {
        @Override
        public int getWindowCount() {
            return 0;
        }

        @Override
        public Window getWindow(int windowIndex, Window window) {
            throw new IndexOutOfBoundsException();
        }
    };

    public final boolean isEmpty() {
        return getWindowCount() == 0;
    }

    public abstract int getWindowCount();

    public abstract Window getWindow(int windowIndex, Window window);

    /** A timeline of one window. */
    public static Timeline single(final long windowStartTimeMs, final boolean isDynamic, final long durationUs, final long positionInFirstPeriodUs) {
        return new Timeline() {
            @Override
            public int getWindowCount() {
                return 1;
            }

            @Override
            public Window getWindow(int windowIndex, Window window) {
                if (windowIndex != 0) {
                    throw new IndexOutOfBoundsException();
                }
                return window.set(windowStartTimeMs, isDynamic, durationUs, positionInFirstPeriodUs);
            }
        };
    }
}

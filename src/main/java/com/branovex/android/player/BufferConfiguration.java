/*
 * Holds the player's buffer sizing and timing settings as public mutable fields, and can be passed
 * between Android components as a Parcelable. Instances come from the constructors, which use the
 * declared defaults, from the Builder, which checks each value as it is set, or from a Parcel.
 * apply copies every setting from another instance into an existing one in place. writeToParcel
 * and the Parcel constructor must keep the same field order, and apply, toString and both Builder
 * paths name the same nine fields, so a new field has to be added to all of them.
 */
package com.branovex.android.player;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.TimeUnit;

/**
 * Defines buffer allocation for the player.
 */
public class BufferConfiguration implements Parcelable {
    /**
     * 16 MiB, that is 16777216 bytes.
     */
    public static final int DEFAULT_BUFFER_SIZE = 16 * 1024 * 1024;
    public static final long DEFAULT_LOW_MEDIA_TIME = 15 * 1000;
    public static final long DEFAULT_HIGH_MEDIA_TIME = 60 * 1000;
    public static final boolean DEFAULT_PRIORITIZE_TIME_OVER_SIZE_THRESHOLDS = true;
    public static final long DEFAULT_BACK_BUFFER_LENGTH_MS = 0;
    /**
     * 64 KiB, that is 65536 bytes.
     */
    public static final int DEFAULT_BUFFER_SEGMENT_SIZE = 64 * 1024;
    public static final int DEFAULT_MIN_PLAYBACK_START_MS = 2500;
    public static final int DEFAULT_MIN_REBUFFER_START_MS = 5000;
    public static final boolean DEFAULT_DRAIN_WHILE_CHARGING = false;
    /**
     * Required by Parcelable; rebuilds an instance through the protected Parcel constructor.
     */
    public static final Creator<BufferConfiguration> CREATOR = new Creator<BufferConfiguration>() {
        @Override
        public BufferConfiguration createFromParcel(Parcel in) {
            return new BufferConfiguration(in);
        }

        @Override
        public BufferConfiguration[] newArray(int size) {
            return new BufferConfiguration[size];
        }
    };
    /**
     * The public constructors and direct field writes do no range checks; only the Builder setters
     * reject zero or negative values.
     */
    public int bufferSizeBytes;
    public long lowMediaTimeMs;
    public long highMediaTimeMs;
    public int bufferSegmentSize = DEFAULT_BUFFER_SEGMENT_SIZE;
    /**
     * The min. needed buffer to start the playback.
     */
    public long minPlaybackStartMs = DEFAULT_MIN_PLAYBACK_START_MS;
    /**
     * The min. needed buffer to resume playback after a rebuffer.
     */
    public long minRebufferStartMs = DEFAULT_MIN_REBUFFER_START_MS;
    public boolean prioritizeTimeOverSizeThresholds = DEFAULT_PRIORITIZE_TIME_OVER_SIZE_THRESHOLDS;
    public boolean drainWhileCharging = DEFAULT_DRAIN_WHILE_CHARGING;

    /**
     * The length of the back buffer in ms.
     */
    public long backBufferDurationMs = DEFAULT_BACK_BUFFER_LENGTH_MS;

    /**
     * Takes only the three core values; every other field keeps its declared default.
     */
    public BufferConfiguration(final int bufferSizeBytes, final long lowMediaTimeMs, final long highMediaTimeMs) {
        this.bufferSizeBytes = bufferSizeBytes;
        this.lowMediaTimeMs = lowMediaTimeMs;
        this.highMediaTimeMs = highMediaTimeMs;
    }

    /**
     * Reads values in exactly the order writeToParcel writes them; any mismatch would shift every
     * later field.
     */
    protected BufferConfiguration(Parcel in) {
        bufferSizeBytes = in.readInt();
        lowMediaTimeMs = in.readLong();
        highMediaTimeMs = in.readLong();
        bufferSegmentSize = in.readInt();
        minPlaybackStartMs = in.readLong();
        minRebufferStartMs = in.readLong();
        // Each boolean travels as one byte: 1 is written for true, and any non-zero byte reads
        // back as true.
        prioritizeTimeOverSizeThresholds = in.readByte() != 0;
        drainWhileCharging = in.readByte() != 0;
        backBufferDurationMs = in.readLong();
    }

    /**
     * Creates a default buffer configuration.
     *
     * @see #DEFAULT_LOW_MEDIA_TIME
     * @see #DEFAULT_HIGH_MEDIA_TIME
     */
    public BufferConfiguration() {
        this(DEFAULT_BUFFER_SIZE, DEFAULT_LOW_MEDIA_TIME, DEFAULT_HIGH_MEDIA_TIME);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(bufferSizeBytes);
        dest.writeLong(lowMediaTimeMs);
        dest.writeLong(highMediaTimeMs);
        dest.writeInt(bufferSegmentSize);
        dest.writeLong(minPlaybackStartMs);
        dest.writeLong(minRebufferStartMs);
        dest.writeByte((byte) (prioritizeTimeOverSizeThresholds ? 1 : 0));
        dest.writeByte((byte) (drainWhileCharging ? 1 : 0));
        dest.writeLong(backBufferDurationMs);
    }

    /**
     * A null argument is ignored and leaves every field unchanged. The lock is taken on this
     * instance only, so bc is read without its lock.
     */
    public synchronized void apply(final BufferConfiguration bc) {
        if (bc == null) {
            return;
        }

        // Copies the same nine fields that writeToParcel writes.
        bufferSizeBytes = bc.bufferSizeBytes;
        lowMediaTimeMs = bc.lowMediaTimeMs;
        highMediaTimeMs = bc.highMediaTimeMs;
        bufferSegmentSize = bc.bufferSegmentSize;
        minPlaybackStartMs = bc.minPlaybackStartMs;
        minRebufferStartMs = bc.minRebufferStartMs;
        prioritizeTimeOverSizeThresholds = bc.prioritizeTimeOverSizeThresholds;
        drainWhileCharging = bc.drainWhileCharging;
        backBufferDurationMs = bc.backBufferDurationMs;
    }

    @Override
    public String toString() {
        return "BufferConfiguration "
                + "bufferSizeBytes=" + bufferSizeBytes
                + ", lowMediaTimeMs=" + lowMediaTimeMs
                + ", highMediaTimeMs=" + highMediaTimeMs
                + ", bufferSegmentSize=" + bufferSegmentSize
                + ", minPlaybackStartMs=" + minPlaybackStartMs
                + ", minRebufferStartMs=" + minRebufferStartMs
                + ", prioritizeTimeOverSizeThresholds=" + prioritizeTimeOverSizeThresholds
                + ", drainWhileCharging=" + drainWhileCharging
                + ", backBufferDuration=" + backBufferDurationMs;
    }

    /**
     * Starts from the same defaults as the declared fields, so new Builder().get() has the same
     * values as new BufferConfiguration().
     */
    public static class Builder {
        private int bufferSizeBytes = DEFAULT_BUFFER_SIZE;
        private long lowMediaTimeMs = DEFAULT_LOW_MEDIA_TIME;
        private long highMediaTimeMs = DEFAULT_HIGH_MEDIA_TIME;
        private int bufferSegmentSize = DEFAULT_BUFFER_SEGMENT_SIZE;
        private long minPlaybackStartMs = DEFAULT_MIN_PLAYBACK_START_MS;
        private long minRebufferStartMs = DEFAULT_MIN_REBUFFER_START_MS;
        private boolean prioritizeTimeOverSizeThresholds = DEFAULT_PRIORITIZE_TIME_OVER_SIZE_THRESHOLDS;
        private boolean drainWhileCharging = DEFAULT_DRAIN_WHILE_CHARGING;
        private long backBufferDurationMs = DEFAULT_BACK_BUFFER_LENGTH_MS;

        public Builder() {
        }

        /**
         * Copies every field of bc, so the copy can be changed and rebuilt without touching the
         * original.
         */
        public Builder(final BufferConfiguration bc) {
            this.bufferSizeBytes = bc.bufferSizeBytes;
            this.lowMediaTimeMs = bc.lowMediaTimeMs;
            this.highMediaTimeMs = bc.highMediaTimeMs;
            this.bufferSegmentSize = bc.bufferSegmentSize;
            this.minPlaybackStartMs = bc.minPlaybackStartMs;
            this.minRebufferStartMs = bc.minRebufferStartMs;
            this.prioritizeTimeOverSizeThresholds = bc.prioritizeTimeOverSizeThresholds;
            this.drainWhileCharging = bc.drainWhileCharging;
            this.backBufferDurationMs = bc.backBufferDurationMs;
        }

        public Builder bufferSizeBytes(final int bufferSizeBytes) {
            // The check runs before the assignment, so a rejected size leaves the builder's
            // earlier value in place.
            if (bufferSizeBytes <= 0) {
                throw new IllegalArgumentException("Buffer size must be > 0");
            }
            this.bufferSizeBytes = bufferSizeBytes;
            return this;
        }

        /**
         * The low media time. Can not be negative.
         *
         * @param lowMediaTime The number of {@code timeUnit}s.
         * @param timeUnit     The unit in which {@code lowMediaTime} is expressed.
         * @return The builder itself for chaining.
         */
        public Builder lowMediaTime(final int lowMediaTime, final TimeUnit timeUnit) {
            // TimeUnit.convert saturates at Long.MAX_VALUE or Long.MIN_VALUE on overflow. Example:
            // lowMediaTime(20, TimeUnit.SECONDS) stores 20000, while -1 in any unit fails the
            // check below. Each setter checks only its own value; nothing compares low with high
            // media time.
            this.lowMediaTimeMs = TimeUnit.MILLISECONDS.convert(lowMediaTime, timeUnit);
            if (lowMediaTimeMs < 0) {
                throw new IllegalArgumentException("Low Media Time must be >= 0");
            }
            return this;
        }

        /**
         * The high media time. Can not be negative.
         *
         * @param highMediaTime The number of {@code timeUnit}s.
         * @param timeUnit      The unit in which {@code highMediaTime} is expressed.
         * @return The builder itself for chaining.
         */
        public Builder highMediaTime(final int highMediaTime, final TimeUnit timeUnit) {
            // Example: highMediaTime(2, TimeUnit.MINUTES) stores 120000.
            this.highMediaTimeMs = TimeUnit.MILLISECONDS.convert(highMediaTime, timeUnit);
            if (highMediaTimeMs < 0) {
                throw new IllegalArgumentException("High Media Time must be >= 0");
            }
            return this;
        }

        /**
         * Maximum size of a Buffer Segment.
         */
        public Builder bufferSegmentSize(final int size) {
            // Zero or negative segment sizes are rejected before anything is stored.
            if (size <= 0) {
                throw new IllegalArgumentException("Buffer Segment Size size must be > 0");
            }
            this.bufferSegmentSize = size;
            return this;
        }

        public Builder minPlaybackStart(final int min, final TimeUnit timeUnit) {
            // Converted to milliseconds like the media times; example: minPlaybackStart(3,
            // TimeUnit.SECONDS) gives 3000.
            this.minPlaybackStartMs = TimeUnit.MILLISECONDS.convert(min, timeUnit);
            if (minPlaybackStartMs < 0) {
                throw new IllegalArgumentException("Min Playback Start Time must be >= 0");
            }
            return this;
        }

        public Builder minRebufferStart(final int minRebufferStart, final TimeUnit timeUnit) {
            // Same conversion; example: minRebufferStart(5, TimeUnit.SECONDS) gives 5000, the
            // declared default.
            this.minRebufferStartMs = TimeUnit.MILLISECONDS.convert(minRebufferStart, timeUnit);
            if (minRebufferStartMs < 0) {
                throw new IllegalArgumentException("Min Rebuffer Start Time must be >= 0");
            }
            return this;
        }

        public Builder prioritizeTimeOverSizeThresholds(final boolean prio) {
            this.prioritizeTimeOverSizeThresholds = prio;
            return this;
        }

        public Builder drainWhileCharging(final boolean enable) {
            this.drainWhileCharging = enable;
            return this;
        }

        /**
         * Set the length of the backbuffer.
         *
         * @param backBufferDuration The length of the backbuffer. Must not be negative.
         * @param timeUnit           The time unit used for the backbuffer.
         */
        public Builder backBufferDuration(final long backBufferDuration, final TimeUnit timeUnit) {
            // Takes a long, unlike the int-based time setters, and converts it the same way.
            this.backBufferDurationMs = TimeUnit.MILLISECONDS.convert(backBufferDuration, timeUnit);
            if (backBufferDurationMs < 0) {
                throw new IllegalArgumentException("Min back Buffer Duration must be >= 0");
            }
            return this;
        }

        /**
         * Each call creates a new, independent instance, so one builder can produce several
         * configurations.
         */
        public BufferConfiguration get() {
            BufferConfiguration bc = new BufferConfiguration(bufferSizeBytes, lowMediaTimeMs, highMediaTimeMs);
            bc.minPlaybackStartMs = this.minPlaybackStartMs;
            bc.minRebufferStartMs = this.minRebufferStartMs;
            bc.bufferSegmentSize = this.bufferSegmentSize;
            bc.prioritizeTimeOverSizeThresholds = this.prioritizeTimeOverSizeThresholds;
            bc.drainWhileCharging = this.drainWhileCharging;
            bc.backBufferDurationMs = this.backBufferDurationMs;
            return bc;
        }
    }
}

// Stand-in for com.google.android.exoplayer2.extractor.mp4.PsshAtomUtil (ExoPlayer 2 PSSH atom utility): only the members that the first-commit files call.
package com.google.android.exoplayer2.extractor.mp4;

import java.nio.ByteBuffer;
import java.util.UUID;

public final class PsshAtomUtil {
    private static final int TYPE_PSSH = 0x70737368;

    private PsshAtomUtil() {
    }

    public static byte[] buildPsshAtom(UUID systemId, byte[] data) {
        int dataLength = data != null ? data.length : 0;
        int psshBoxLength = 32 + dataLength;
        ByteBuffer psshBox = ByteBuffer.allocate(psshBoxLength);
        psshBox.putInt(psshBoxLength);
        psshBox.putInt(TYPE_PSSH);
        psshBox.putInt(0);
        psshBox.putLong(systemId.getMostSignificantBits());
        psshBox.putLong(systemId.getLeastSignificantBits());
        psshBox.putInt(dataLength);
        if (dataLength != 0) {
            psshBox.put(data);
        }
        return psshBox.array();
    }

    /** The scheme-specific data of a version 0 or 1 PSSH atom for the given system, else null. */
    public static byte[] parseSchemeSpecificData(byte[] atom, UUID uuid) {
        if (atom == null || atom.length < 32) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(atom);
        int size = buffer.getInt();
        if (size != atom.length || buffer.getInt() != TYPE_PSSH) {
            return null;
        }
        int version = (buffer.getInt() >> 24) & 0xFF;
        if (version > 1) {
            return null;
        }
        UUID systemId = new UUID(buffer.getLong(), buffer.getLong());
        if (version == 1) {
            int keyIdCount = buffer.getInt();
            buffer.position(buffer.position() + 16 * keyIdCount);
        }
        int dataSize = buffer.getInt();
        // A null uuid gives null here, whereas ExoPlayer skips the system check when uuid is null
        // and returns the data of any system.
        if (dataSize != buffer.remaining() || !systemId.equals(uuid)) {
            return null;
        }
        byte[] data = new byte[dataSize];
        buffer.get(data);
        return data;
    }

    /** The system id of a PSSH atom, else null. */
    public static UUID parseUuid(byte[] atom) {
        // Only the length and the type are checked here, whereas ExoPlayer parses the whole atom
        // and gives null on a wrong size or a version above 1.
        if (atom == null || atom.length < 28) {
            return null;
        }
        ByteBuffer buffer = ByteBuffer.wrap(atom);
        buffer.getInt();
        if (buffer.getInt() != TYPE_PSSH) {
            return null;
        }
        buffer.getInt();
        return new UUID(buffer.getLong(), buffer.getLong());
    }
}

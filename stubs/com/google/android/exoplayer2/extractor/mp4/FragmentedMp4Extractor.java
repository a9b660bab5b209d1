// Stand-in for com.google.android.exoplayer2.extractor.mp4.FragmentedMp4Extractor (ExoPlayer 2 fragmented MP4 extractor): only the members that the first-commit files call.
package com.google.android.exoplayer2.extractor.mp4;

import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.drm.DrmInitData;
import com.google.android.exoplayer2.extractor.Extractor;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

/** Reads the PSSH atoms of an initialization segment (moov/pssh) into the track's format. */
public final class FragmentedMp4Extractor implements Extractor {
    private static final int TYPE_MOOV = 0x6d6f6f76;
    private static final int TYPE_PSSH = 0x70737368;

    @Override
    public Format[] readFormats(byte[] data, int trackType, Format manifestFormat) {
        List<DrmInitData.SchemeData> schemeDatas = new ArrayList<>();
        collect(data, 0, data.length, schemeDatas);
        DrmInitData drmInitData = schemeDatas.isEmpty() ? null
                : new DrmInitData(schemeDatas.toArray(new DrmInitData.SchemeData[schemeDatas.size()]));
        Format f = manifestFormat;
        return new Format[]{new Format(f.id, f.containerMimeType, f.sampleMimeType, f.codecs, f.bitrate, f.width, f.height,
                f.frameRate, f.sampleRate, f.language, drmInitData, f.metadata)};
    }

    private static void collect(byte[] data, int from, int to, List<DrmInitData.SchemeData> out) {
        int pos = from;
        while (pos + 8 <= to) {
            ByteBuffer b = ByteBuffer.wrap(data, pos, to - pos);
            int size = b.getInt();
            int type = b.getInt();
            // A size below 8 (including 1, which ISO BMFF uses to flag a 64-bit size) or one that
            // runs past the parent's end stops the walk silently here, while the library's
            // extractor reads 64-bit sizes.
            if (size < 8 || pos + size > to) {
                return;
            }
            if (type == TYPE_MOOV) {
                collect(data, pos + 8, pos + size, out);
            } else if (type == TYPE_PSSH) {
                byte[] atom = Arrays.copyOfRange(data, pos, pos + size);
                UUID uuid = PsshAtomUtil.parseUuid(atom);
                if (uuid != null) {
                    out.add(new DrmInitData.SchemeData(uuid, "video/mp4", atom));
                }
            }
            pos += size;
        }
    }
}

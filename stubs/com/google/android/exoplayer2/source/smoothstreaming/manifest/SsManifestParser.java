// Stand-in for com.google.android.exoplayer2.source.smoothstreaming.manifest.SsManifestParser (ExoPlayer 2 SmoothStreaming manifest parser): only the members that the first-commit files call.
package com.google.android.exoplayer2.source.smoothstreaming.manifest;

import android.net.Uri;
import android.util.Base64;

import com.google.android.exoplayer2.ParserException;
import com.google.android.exoplayer2.extractor.mp4.PsshAtomUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Reads the manifest's ProtectionHeader (SystemID and Base64 data) only. */
public final class SsManifestParser {
    private static final Pattern HEADER = Pattern.compile("<ProtectionHeader[^>]*SystemID=\"\\{?([0-9a-fA-F-]{36})\\}?\"[^>]*>([^<]*)</ProtectionHeader>");

    public SsManifest parse(Uri uri, InputStream inputStream) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = inputStream.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        String xml = out.toString("UTF-8");
        if (!xml.contains("<SmoothStreamingMedia")) {
            throw new ParserException("Not a SmoothStreaming manifest: " + uri);
        }
        // Only the first ProtectionHeader is read and no stream elements are built, so the
        // manifest holds protection data alone, unlike the library's full parse.
        Matcher m = HEADER.matcher(xml);
        if (!m.find()) {
            return new SsManifest(null);
        }
        UUID uuid = UUID.fromString(m.group(1));
        byte[] data = Base64.decode(m.group(2).trim(), Base64.DEFAULT);
        return new SsManifest(new SsManifest.ProtectionElement(uuid, PsshAtomUtil.buildPsshAtom(uuid, data)));
    }
}

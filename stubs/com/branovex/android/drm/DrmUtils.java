// Stand-in for com.branovex.android.drm.DrmUtils (DRM helpers of the player SDK): only the members that the first-commit files call.
package com.branovex.android.drm;

import android.media.UnsupportedSchemeException;
import android.util.Base64;

import com.branovex.android.SdkConsts;
import com.google.android.exoplayer2.extractor.mp4.PsshAtomUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DrmUtils {
    private static final Charset UTF_16LE = Charset.forName("UTF-16LE");

    private DrmUtils() {
    }

    private static UUID uuidOf(Drm drm) {
        switch (drm) {
            case Widevine:
                return SdkConsts.WIDEVINE_UUID;
            case Playready:
                return SdkConsts.PLAYREADY_UUID;
            default:
                return null;
        }
    }

    /** Whether the platform knows the DRM's scheme. */
    public static boolean isDrmSupported(Drm drm) {
        UUID uuid = uuidOf(drm);
        if (uuid == null) {
            return false;
        }
        // The CDM is this stand-in's BranovexMediaDrm (createMediaDrm), not the host's MediaDrm
        try {
            createMediaDrm(uuid);
            return true;
        } catch (UnsupportedSchemeException e) {
            return false;
        }
    }

    /** BestAvailable resolves to Widevine, then PlayReady, whichever the platform supports; else the DRM itself. */
    public static Drm selectBestDrm(Drm drm) {
        if (drm == Drm.BestAvailable) {
            if (isDrmSupported(Drm.Widevine)) {
                return Drm.Widevine;
            }
            if (isDrmSupported(Drm.Playready)) {
                return Drm.Playready;
            }
        }
        return drm;
    }

    public static BranovexMediaDrm createMediaDrm(UUID uuid) throws UnsupportedSchemeException {
        if (!SdkConsts.WIDEVINE_UUID.equals(uuid) && !SdkConsts.PLAYREADY_UUID.equals(uuid)) {
            throw new UnsupportedSchemeException("Unsupported scheme " + uuid);
        }
        return new BranovexMediaDrm(uuid);
    }

    /** The UUID of 16 bytes (big-endian), or of the name-based hash of other lengths. */
    public static UUID createUuid(byte[] bytes) {
        if (bytes.length == 16) {
            ByteBuffer b = ByteBuffer.wrap(bytes);
            return new UUID(b.getLong(), b.getLong());
        }
        return UUID.nameUUIDFromBytes(bytes);
    }

    public static byte[] extractPsshData(UUID uuid, byte[] data) {
        byte[] psshData = PsshAtomUtil.parseSchemeSpecificData(data, uuid);
        return psshData != null ? psshData : data;
    }

    /** Posts the data with the headers; the response headers go into {@code responseHeaders}. */
    public static byte[] executePost(String url, byte[] data, Map<String, String> headers, HashMap<String, List<String>> responseHeaders) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(data != null);
            connection.setDoInput(true);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (data != null) {
                OutputStream out = connection.getOutputStream();
                out.write(data);
                out.close();
            }
            InputStream in = connection.getInputStream();
            if (responseHeaders != null) {
                for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
                    if (field.getKey() != null) {
                        responseHeaders.put(field.getKey(), field.getValue());
                    }
                }
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                body.write(buffer, 0, n);
            }
            in.close();
            return body.toByteArray();
        } finally {
            connection.disconnect();
        }
    }

    /** The key id (field 2) of a Widevine CENC header. */
    public static UUID getKIDFromWidevineHeader(byte[] header) {
        int i = 0;
        while (i < header.length) {
            int tag = header[i++] & 0xFF;
            int wireType = tag & 7;
            if (wireType == 0) {
                while ((header[i++] & 0x80) != 0) {
                }
            } else if (wireType == 2) {
                int length = 0;
                int shift = 0;
                int b;
                do {
                    b = header[i++] & 0xFF;
                    length |= (b & 0x7F) << shift;
                    shift += 7;
                } while ((b & 0x80) != 0);
                if ((tag >> 3) == 2 && length == 16) {
                    byte[] kid = new byte[16];
                    System.arraycopy(header, i, kid, 0, 16);
                    return createUuid(kid);
                }
                i += length;
            } else {
                break;
            }
        }
        throw new IllegalArgumentException("No key id in the Widevine header");
    }

    /** A Widevine CENC header (algorithm AESCTR, one key id, the provider). */
    public static byte[] generateWidvineCencHeader(UUID kid, String provider) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x08);
        out.write(0x01);
        out.write(0x12);
        out.write(16);
        ByteBuffer b = ByteBuffer.allocate(16);
        b.putLong(kid.getMostSignificantBits()).putLong(kid.getLeastSignificantBits());
        out.write(b.array(), 0, 16);
        byte[] p = provider.getBytes(Charset.forName("UTF-8"));
        out.write(0x1A);
        out.write(p.length);
        out.write(p, 0, p.length);
        return out.toByteArray();
    }

    /** The KID of the PlayReady header in the scheme data (a GUID, little-endian fields, Base64). */
    public static UUID getKIDFromPlayreadySchemeData(byte[] data) {
        String text = new String(data, UTF_16LE);
        Matcher m = Pattern.compile("<KID>([^<]+)</KID>").matcher(text);
        if (!m.find()) {
            throw new IllegalArgumentException("No KID in the PlayReady header");
        }
        byte[] guid = Base64.decode(m.group(1), Base64.DEFAULT);
        return createUuid(swapGuid(guid));
    }

    /** A PlayReady header object holding a WRM header with the KID and licence URL. */
    public static byte[] generatePlayreadyHeader(byte[] kid, String licenseUrl) {
        String kidText = Base64.encodeToString(swapGuid(kid), Base64.NO_WRAP);
        String xml = "<WRMHEADER xmlns=\"http://schemas.microsoft.com/DRM/2007/03/PlayReadyHeader\" version=\"4.0.0.0\"><DATA>"
                + "<PROTECTINFO><KEYLEN>16</KEYLEN><ALGID>AESCTR</ALGID></PROTECTINFO><KID>" + kidText + "</KID>"
                + (licenseUrl != null ? "<LA_URL>" + licenseUrl + "</LA_URL>" : "") + "</DATA></WRMHEADER>";
        byte[] record = xml.getBytes(UTF_16LE);
        ByteBuffer b = ByteBuffer.allocate(10 + record.length).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.putInt(10 + record.length).putShort((short) 1).putShort((short) 1).putShort((short) record.length).put(record);
        return b.array();
    }

    private static byte[] swapGuid(byte[] g) {
        return new byte[]{g[3], g[2], g[1], g[0], g[5], g[4], g[7], g[6], g[8], g[9], g[10], g[11], g[12], g[13], g[14], g[15]};
    }
}

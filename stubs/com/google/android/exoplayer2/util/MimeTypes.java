// Stand-in for com.google.android.exoplayer2.util.MimeTypes (ExoPlayer 2 MIME types): only the members that the first-commit files call.
package com.google.android.exoplayer2.util;

import com.google.android.exoplayer2.C;

public final class MimeTypes {
    private MimeTypes() {
    }

    public static final String VIDEO_MP4 = "video/mp4";
    public static final String VIDEO_WEBM = "video/webm";
    public static final String AUDIO_MP4 = "audio/mp4";
    public static final String AUDIO_WEBM = "audio/webm";
    public static final String APPLICATION_MP4 = "application/mp4";

    private static String topLevel(String mimeType) {
        if (mimeType == null) {
            return null;
        }
        int i = mimeType.indexOf('/');
        return i == -1 ? null : mimeType.substring(0, i);
    }

    public static boolean isAudio(String mimeType) {
        return "audio".equals(topLevel(mimeType));
    }

    public static boolean isVideo(String mimeType) {
        return "video".equals(topLevel(mimeType));
    }

    public static boolean isText(String mimeType) {
        return "text".equals(topLevel(mimeType)) || "application/ttml+xml".equals(mimeType)
                || "application/x-subrip".equals(mimeType) || "application/cea-608".equals(mimeType);
    }

    public static int getTrackType(String mimeType) {
        if (mimeType == null) {
            return C.TRACK_TYPE_UNKNOWN;
        }
        if (isAudio(mimeType)) {
            return C.TRACK_TYPE_AUDIO;
        }
        if (isVideo(mimeType)) {
            return C.TRACK_TYPE_VIDEO;
        }
        if (isText(mimeType)) {
            return C.TRACK_TYPE_TEXT;
        }
        if ("application/id3".equals(mimeType) || "application/x-emsg".equals(mimeType)) {
            return C.TRACK_TYPE_METADATA;
        }
        // Other types fall to unknown here, such as the camera-motion or timed-text application
        // types that the library maps to their track types.
        return C.TRACK_TYPE_UNKNOWN;
    }
}

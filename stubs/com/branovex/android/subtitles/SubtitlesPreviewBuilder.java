// Stand-in for com.branovex.android.subtitles.SubtitlesPreviewBuilder (builds a subtitle style preview; the type of PlayerSDK.SUBTITLE_PREVIEW_BUILDER): only the members that the first-commit files call.
package com.branovex.android.subtitles;

public interface SubtitlesPreviewBuilder {
}

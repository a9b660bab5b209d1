// Stand-in for com.branovex.android.subtitles.ExoSubtitlesPreviewBuilder (the SubtitleView preview builder): only the members that the first-commit files call.
package com.branovex.android.subtitles;

public final class ExoSubtitlesPreviewBuilder implements SubtitlesPreviewBuilder {
}

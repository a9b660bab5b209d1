// Stand-in for com.branovex.android.subtitles.ExoSubtitlesStyleObserver (applies subtitle styles to a SubtitleView): only the members that the first-commit files call.
package com.branovex.android.subtitles;

import com.google.android.exoplayer2.ui.SubtitleView;

public final class ExoSubtitlesStyleObserver implements SubtitlesStyleObserver {
    private final SubtitleView view;

    public ExoSubtitlesStyleObserver(SubtitleView view) {
        this.view = view;
    }

    @Override
    public void onStyleChange(SubtitlesStyle style) {
        if (style != null) {
            view.setBackgroundColor(style.backgroundColor);
        }
    }
}

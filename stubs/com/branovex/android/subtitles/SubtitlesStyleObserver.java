// Stand-in for com.branovex.android.subtitles.SubtitlesStyleObserver (takes subtitle style changes): only the members that the first-commit files call.
package com.branovex.android.subtitles;

public interface SubtitlesStyleObserver {
    void onStyleChange(SubtitlesStyle style);
}

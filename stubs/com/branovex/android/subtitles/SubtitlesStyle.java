// Stand-in for com.branovex.android.subtitles.SubtitlesStyle (subtitle colours and size): only the members that the first-commit files call.
package com.branovex.android.subtitles;

public final class SubtitlesStyle {
    public final int foregroundColor;
    public final int backgroundColor;
    public final float textScale;

    public SubtitlesStyle(int foregroundColor, int backgroundColor, float textScale) {
        this.foregroundColor = foregroundColor;
        this.backgroundColor = backgroundColor;
        this.textScale = textScale;
    }
}

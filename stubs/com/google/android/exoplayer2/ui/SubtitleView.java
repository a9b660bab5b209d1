// Stand-in for com.google.android.exoplayer2.ui.SubtitleView (ExoPlayer 2 subtitle view): only the members that the first-commit files call.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.view.View;

public final class SubtitleView extends View {
    public SubtitleView(Context context) {
        super(context);
    }
}

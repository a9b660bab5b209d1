// Stand-in for com.branovex.sdk.subtitles.SubtitlesPlugin (the SDK's subtitles plugin): only the members that the player wrapper calls.
package com.branovex.sdk.subtitles;

import com.branovex.android.Plugin;

public final class SubtitlesPlugin extends Plugin {
    @Override
    public String getId() {
        return "Subtitles";
    }

    @Override
    protected void register() {
    }
}

// Stand-in for com.branovex.utils.Codecs (the player SDK's codec lists): only the members that the first-commit files call.
package com.branovex.utils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class Codecs {
    private Codecs() {
    }

    /** Audio codecs that the SDK does not play. */
    public static final Set<String> UNSUPPORTED_AUDIO_CODECS = Collections.unmodifiableSet(new HashSet<String>());
}

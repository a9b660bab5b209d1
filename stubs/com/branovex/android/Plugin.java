// Stand-in for com.branovex.android.Plugin (the player SDK's plugin base): only the members that the first-commit files call.
package com.branovex.android;

public abstract class Plugin {
    protected abstract void register();

    public String getId() {
        return getClass().getSimpleName();
    }
}

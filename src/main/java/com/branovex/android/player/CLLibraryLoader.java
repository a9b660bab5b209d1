/*
 * Keeps native library names and post-load callbacks in static lists and loads them all once, in
 * registration order, when load is called. gnustl_shared is always first, because the list starts
 * with it and names are never removed. Callbacks run only after every library has loaded; after
 * that, new callbacks are refused and new library names are never loaded.
 */
package com.branovex.android.player;

import android.support.annotation.NonNull;

import com.branovex.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CLLibraryLoader {

    private static final String TAG = "CLLibraryLoader";
    private static final List<String> DEFAULT_LIBRARIES = Collections.singletonList("gnustl_shared");
    private static final List<String> libraries = new ArrayList<>(DEFAULT_LIBRARIES);

    private static final List<PostLoadAction> postLoadActions = new ArrayList<>();
    /**
     * Set only after every System.loadLibrary call has returned; if one throws, the flag stays
     * false and a later load starts again from the first library.
     */
    private static boolean librariesLoaded = false;

    /**
     * When false, load does nothing and the flag stays false, so registrations are still accepted.
     */
    public static boolean ENABLED = true;

    private CLLibraryLoader() {
    }

    public static void register(@NonNull String library) {
        Log.d(TAG, "Registering library:" + library);
        // Once loading has run, a new name logs a warning. It is still added but never loaded,
        // because load() returns early from then on.
        if (librariesLoaded && !libraries.contains(library)) {
            Log.w(TAG, "Libraries are already loaded, unable to add " + library);
        }

        if (!libraries.contains(library)) {
            libraries.add(library);
        }
    }

    public static void register(@NonNull PostLoadAction postLoadAction) {
        Log.d(TAG, "Registering post load action:" + postLoadAction);
        if (librariesLoaded) {
            throw new IllegalStateException("Libraries are already loaded");
        }

        postLoadActions.add(postLoadAction);
    }

    /**
     * Call this method to load all registered native libs and run the post load actions.
     */
    public static void load() {
        if (librariesLoaded || !CLLibraryLoader.ENABLED) {
            return;
        }

        // Iterates over a snapshot, so the library list can change during loading without a
        // ConcurrentModificationException.
        final List<String> copyLibraries = new ArrayList<>(libraries);

        for (String lib : copyLibraries) {
            Log.d(TAG, "Loading library: " + lib);
            System.loadLibrary(lib);
        }

        // Set before the actions run, so an action that registers another action gets an
        // IllegalStateException.
        librariesLoaded = true;

        for (PostLoadAction action : postLoadActions) {
            Log.d(TAG, "Executing post load action: " + action);
            action.onPostLoad();
        }
    }

    public interface PostLoadAction {
        public void onPostLoad();
    }
}

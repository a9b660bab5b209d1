/*
 * Loads typefaces from the app's assets by path and keeps up to ten in a process-wide LRU cache,
 * so repeated loads of one path return the same object. Every lookup and insert runs under one
 * static lock. The string resource overload resolves the path and then uses the path overload.
 * apply loads a typeface and sets it on a TextView.
 */
package co.selrania.android.application.util;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.LruCache;
import android.widget.TextView;

/**
 * Typeface caching utils
 */
public class TypefaceUtils {

    /**
     * Guards the whole get, create and put sequence, so two threads can't both create and insert
     * the same font.
     */
    private static final Object mTypefaceLock = new Object();

    /**
     * LruCache counts entries here because sizeOf isn't overridden, so at most ten typefaces stay
     * cached.
     */
    private static final LruCache<String, Typeface> mTypefaceCache = new LruCache<>(10);

    @Nullable
    public static Typeface load(@NonNull final Context context, @StringRes final int fontResId) {
        return load(context, context.getString(fontResId));
    }

    @Nullable
    public static Typeface load(@NonNull final Context context, @NonNull final String fontPath) {
        synchronized (mTypefaceLock) {
            Typeface typeface = mTypefaceCache.get(fontPath);
            if (typeface == null) {
                try {
                    // If creation throws, typeface is still null and is returned. Failed paths are
                    // never cached, so each later call tries the asset again.
                    typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
                } catch (Exception e) {
                    return typeface;
                }

                try {
                    mTypefaceCache.put(fontPath, typeface);
                } catch (Exception ignored) {

                }
            }
            return typeface;
        }
    }

    public static void apply(@NonNull TextView textView, @NonNull final String fontPath) {
        Typeface typeface = load(textView.getContext(), fontPath);
        // When the font can't be loaded, load returns null and that null is passed to setTypeface.
        textView.setTypeface(typeface);
    }

}

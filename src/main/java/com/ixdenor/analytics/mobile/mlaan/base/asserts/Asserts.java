package com.ixdenor.analytics.mobile.mlaan.base.asserts;

import android.support.annotation.Nullable;

/**
 * Null check helpers that do nothing at runtime.
 */
public final class Asserts {

    /**
     * Private so the class is never instantiated; callers only use the static no-op checks.
     */
    private Asserts() {
    }

    /**
     * No-op null check.
     *
     * @param object the object to check against null
     */
    public static void checkNotNull(@Nullable Object object) {
    }

    /**
     * No-op null check.
     *
     * @param object  the object to check against null
     * @param message the message describing the check
     */
    public static void checkNotNull(@Nullable Object object, String message) {
    }
}

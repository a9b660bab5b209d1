/*
 * Joins strings with a glue, wrapping each item in an optional prefix and suffix; the array
 * overload wraps the array with Arrays.asList and delegates, so both share these rules.
 */
package co.selrania.android.utils;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.Arrays;
import java.util.Collection;

public final class StringUtils {

    private StringUtils() {
    }

    /**
     * Joins the items with the glue; a non-null prefix and suffix wrap each item.
     * Example: implode(["a", "b"], ",", "'", "'") gives 'a','b'. No items (null) give null.
     */
    @Nullable
    public static String implode(@Nullable String[] items, @NonNull String glue, @Nullable String prefix, @Nullable String suffix) {
        return items == null ? null : implode(Arrays.asList(items), glue, prefix, suffix);
    }

    @Nullable
    public static String implode(@Nullable Collection<String> items, @NonNull String glue, @Nullable String prefix, @Nullable String suffix) {
        if (items == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        // first keeps the glue out before the first item; an empty collection gives an empty
        // string.
        boolean first = true;
        for (String item : items) {
            if (!first) {
                builder.append(glue);
            }
            first = false;
            // A null prefix or suffix is skipped, not written as null.
            if (prefix != null) {
                builder.append(prefix);
            }
            // A null item is appended as the text null.
            builder.append(item);
            if (suffix != null) {
                builder.append(suffix);
            }
        }
        return builder.toString();
    }
}

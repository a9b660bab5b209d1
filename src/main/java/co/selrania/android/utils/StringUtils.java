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
     * Example: implode(["a", "b"], ",", "'", "'") gives 'a','b'.
     */
    @NonNull
    public static String implode(@NonNull String[] items, @NonNull String glue, @Nullable String prefix, @Nullable String suffix) {
        return implode(Arrays.asList(items), glue, prefix, suffix);
    }

    @NonNull
    public static String implode(@NonNull Collection<String> items, @NonNull String glue, @Nullable String prefix, @Nullable String suffix) {
        StringBuilder builder = new StringBuilder();
        for (String item : items) {
            if (builder.length() > 0) {
                builder.append(glue);
            }
            if (prefix != null) {
                builder.append(prefix);
            }
            builder.append(item);
            if (suffix != null) {
                builder.append(suffix);
            }
        }
        return builder.toString();
    }
}

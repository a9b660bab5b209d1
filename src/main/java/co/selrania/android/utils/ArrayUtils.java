package co.selrania.android.utils;

import android.support.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public final class ArrayUtils {

    private ArrayUtils() {
    }

    /**
     * What changed from one list to the next: the items only in the new list, and the items only
     * in the old one.
     */
    public static class ListDiff<T> {
        public final List<T> added = new ArrayList<>();
        public final List<T> removed = new ArrayList<>();
    }

    @NonNull
    public static <T> ListDiff<T> compareLists(@NonNull List<T> oldList, @NonNull List<T> newList) {
        ListDiff<T> diff = new ListDiff<>();
        for (T item : newList) {
            if (!oldList.contains(item)) {
                diff.added.add(item);
            }
        }
        for (T item : oldList) {
            if (!newList.contains(item)) {
                diff.removed.add(item);
            }
        }
        return diff;
    }
}

package co.selrania.android.collections.collections.observable;

import android.support.annotation.Nullable;

import java.util.List;

/**
 * What changed in an observable collection: the kind of change and the items it concerns.
 */
public class CollectionChangedEventArg {

    public enum Action {
        Add,
        Remove,
        /**
         * The whole content may have changed; the items are null.
         */
        Reset
    }

    private final Action mAction;
    @Nullable
    private final List mItems;

    public CollectionChangedEventArg(Action action, @Nullable List items) {
        mAction = action;
        mItems = items;
    }
}

package co.selrania.android.collections.autocomplete;

/**
 * An item that tells whether it matches a filter text.
 */
public interface IFilterable {

    boolean contains(String filter);
}

package co.selrania.android.collections.bindable.adapters;

/**
 * Turns an item of a collection into the item that is shown.
 */
public interface IParseProxy<T, U> {

    U onParse(int index, T item);
}

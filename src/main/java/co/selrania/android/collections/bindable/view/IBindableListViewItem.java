package co.selrania.android.collections.bindable.view;

/**
 * A view that shows one item and needs to know its position in the list.
 */
public interface IBindableListViewItem<T> {

    void bind(T item, int position);
}

package co.selrania.android.collections.bindable.view;

/**
 * A view that shows one item; the bindable adapters hand it its item.
 */
public interface IBindableView<T> {

    void bind(T item);
}

/*
 * Wraps another observable collection and returns each of its items passed through a parser, so
 * the item types differ while positions and size stay the same as the wrapped collection. Parsing
 * is redone on every getItem call, with no caching, and adding is rejected because the parser only
 * converts from the wrapped type.
 */
package co.selrania.android.collections.collections.observable;

import android.support.annotation.NonNull;

import co.selrania.android.collections.bindable.adapters.IParseProxy;

public class ParsableObservableCollection<T, U> extends ObservableCollection<U>
{

    @NonNull
    private ObservableCollection<T> mChildCollection;
    @NonNull
    private IParseProxy<T, U> mParser;

    public ParsableObservableCollection(@NonNull ObservableCollection<T> childCollection, @NonNull IParseProxy<T, U> parser)
    {
        mChildCollection = childCollection;
        mParser = parser;
    }

    @Override
    public U getItem(int index)
    {
        return mParser.onParse(index, mChildCollection.getItem(index));
    }

    @Override
    public int size()
    {
        return mChildCollection.size();
    }

    @Override
    public void onLoad(int position)
    {

    }

    @Override
    public U remove(int index)
    {
        // The removal happens in the wrapped collection, and the removed item is parsed before it
        // is returned.
        return mParser.onParse(index, mChildCollection.remove(index));
    }

    @Override
    public boolean isNull()
    {
        return false;
    }

    @Override
    public void add(U item, int index)
    {
        throw new RuntimeException("Adding is not supported since the parser only works one way atm.");
    }

}

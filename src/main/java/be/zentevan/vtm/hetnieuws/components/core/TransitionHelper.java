/*
 * Holds the article list, the selected index and the thumbnail drawable that NavigationHelper
 * stores before it starts a detail screen, so the next screen can read them. One instance is
 * created on first use and shared by every caller.
 */
package be.zentevan.vtm.hetnieuws.components.core;

import android.graphics.drawable.Drawable;

import co.selrania.android.medi.tv.model.database.entity.Article;

import java.lang.ref.WeakReference;
import java.util.List;

public class TransitionHelper {
    private static TransitionHelper mInstance = null;
    /**
     * A weak reference lets the drawable be garbage-collected. getDrawable then returns null, as
     * it does before any drawable has been set.
     */
    private WeakReference<Drawable> mDrawable;
    private List<Article> mItems;
    private int mListIndex;

    private TransitionHelper() {
    }

    public static TransitionHelper getInstance() {
        if (mInstance == null) {
            mInstance = new TransitionHelper();
        }

        return mInstance;
    }

    public Drawable getDrawable() {
        return mDrawable != null ? mDrawable.get() : null;
    }

    public void setDrawable(Drawable drawable) {
        mDrawable = new WeakReference<>(drawable);
    }

    public void setListItems(List<Article> items, int listindex) {
        this.mItems = items;
        this.mListIndex = listindex;
    }

    public List<Article> getItems() {
        return mItems;
    }

    public int getListIndex() {
        return mListIndex;
    }
}

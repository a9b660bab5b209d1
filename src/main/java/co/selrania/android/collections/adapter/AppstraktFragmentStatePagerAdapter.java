/*
 * A FragmentStatePagerAdapter base whose subclasses create fragments in getItemNotCached. getItem
 * returns a stored fragment for a position when one exists. Otherwise it creates one and stores it
 * only while caching is enabled. Turning caching off empties the store, and positions at or past
 * getCount return null.
 */
package co.selrania.android.collections.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;

/**
 * An adapter class for FragmentStatePagerAdapter
 */
public abstract class AppstraktFragmentStatePagerAdapter extends FragmentStatePagerAdapter {

    private Boolean mIsCacheEnabled = false;

    private SparseArray<Fragment> mFragmentCache;

    public AppstraktFragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
        // The SparseArray starts with its default capacity and grows as needed.
        mFragmentCache = new SparseArray<>();
    }

    /**
     * Disabling drops every stored fragment. Enabling stores nothing until later getItem calls.
     */
    public void setCachingEnabled(Boolean enabled) {
        mIsCacheEnabled = enabled;
        if (!mIsCacheEnabled) {
            mFragmentCache.clear();
        }
    }

    public Boolean isCachingEnabled() {
        return mIsCacheEnabled;
    }

    public abstract Fragment getItemNotCached(int position);

    @Override
    public Fragment getItem(int position) {
        // Positions at or beyond getCount return null without calling the subclass.
        if (position < getCount()) {
            // The lookup runs even with caching off. The store is empty then, because caching
            // starts off and disabling it clears the store.
            Fragment fragment = mFragmentCache.get(position);
            if (fragment != null) {
                return fragment;
            }
            Fragment fragmentNotCached = getItemNotCached(position);
            if (isCachingEnabled()) {
                mFragmentCache.put(position, fragmentNotCached);
            }
            return fragmentNotCached;
        } else {
            return null;
        }
    }

}

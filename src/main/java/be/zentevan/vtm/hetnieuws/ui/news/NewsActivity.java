/*
 * Hosts a pager in which page 0 is today's page and page i+1 is the feed of category i, with a tab
 * strip and a toolbar spinner kept in step with it. loadCategories reads the menu's categories
 * from the database and rebuilds pager, tabs and spinner only when the list of ids and names has
 * changed. It runs on create, on each resume and on each feed-sync bus event, which the activity
 * receives only between onResume and onPause. An incoming intent with data is routed as a deep
 * link, both on a fresh create and in onNewIntent.
 */
package be.zentevan.vtm.hetnieuws.ui.news;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import be.zentevan.vtm.hetnieuws.R;
import be.zentevan.vtm.hetnieuws.components.core.BaseDrawerActivity;
import be.zentevan.vtm.hetnieuws.components.core.NavigationHelper;
import be.zentevan.vtm.hetnieuws.core.ApplicationController;
import be.zentevan.vtm.hetnieuws.core.BusProvider;
import be.zentevan.vtm.hetnieuws.core.data.event.FeedSyncCompletedEvent;
import be.zentevan.vtm.hetnieuws.core.data.settings.PreferenceManager;
import be.zentevan.vtm.hetnieuws.core.entity.MenuItem;
import be.zentevan.vtm.hetnieuws.core.repository.MenuItemRepository;
import be.zentevan.vtm.hetnieuws.framework.data.DatabaseManager;
import be.zentevan.vtm.hetnieuws.ui.news.modules.TodayFragment;
import be.zentevan.vtm.hetnieuws.ui.news.util.CategorySpinnerAdapter;
import be.zentevan.vtm.hetnieuws.ui.news.util.NewsAdapter;
import be.zentevan.vtm.hetnieuws.ui.news.util.TabsStrip;
import be.zentevan.vtm.hetnieuws.ui.tutorial.PrivacyActivity;

import co.selrania.android.core.navigation.NavigationManager;
import co.selrania.android.ui.widget.NoveViewPager;

import com.squareup.otto.Subscribe;

import java.util.Vector;

import javax.inject.Inject;

/**
 * The launcher: today's page first, then one feed page per category of the synced menu, with the
 * categories as tabs and as a spinner in the toolbar. On first launch it shows the privacy screen,
 * which leads to the tutorial.
 */
public class NewsActivity extends BaseDrawerActivity {

    /**
     * The request code of the privacy screen, which onActivityResult matches.
     */
    private static final int REQUEST_PRIVACY = 300;

    /**
     * Used for deep links that NavigationHelper returns no intent for.
     */
    @Inject
    NavigationManager mNavigationManager;

    private NoveViewPager mViewPager;
    private TabsStrip mTabsStrip;
    private Spinner mSpinner;
    private CategorySpinnerAdapter mSpinnerAdapter;
    private NewsPagerAdapter mPagerAdapter;
    /**
     * Starts empty, so the pager holds only today's page until categories load; loadCategories
     * replaces the whole vector rather than changing it in place.
     */
    private Vector<MenuItem> mCategories = new Vector<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injected right after super.onCreate, before openDeepLink can use mNavigationManager.
        ApplicationController.from(this).inject(this);

        getLayoutInflater().inflate(R.layout.news_activity, mViewContainer, true);
        mViewPager = (NoveViewPager) findViewById(R.id.news_viewpager);
        mTabsStrip = (TabsStrip) findViewById(R.id.news_tabs);

        mPagerAdapter = new NewsPagerAdapter();
        mViewPager.setAdapter(mPagerAdapter);

        // The spinner takes the action bar's themed context, so it is styled for the toolbar it
        // sits in.
        mSpinner = new Spinner(getSupportActionBar().getThemedContext());
        mToolbar.addView(mSpinner);
        mSpinnerAdapter = new CategorySpinnerAdapter(this, mSpinner, mCategories);
        mSpinnerAdapter.setViewPager(mViewPager);
        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mSpinnerAdapter.setSelectedItem(position);
                mViewPager.setCurrentItem(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Loaded here so the pager has its pages before the first resume; onResume loads again,
        // and that load changes nothing when the list is the same.
        loadCategories();

        // Only on a fresh create, because after recreation the privacy screen and the deep link
        // have already been handled.
        if (savedInstanceState == null) {
            if (PreferenceManager.getInstance(this).shouldShowPrivacyScreen()) {
                startActivityForResult(new Intent(this, PrivacyActivity.class), REQUEST_PRIVACY);
            }
            openDeepLink(getIntent());
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        openDeepLink(intent);
    }

    /**
     * A link (vtm:// or vtmnieuws://) opens the article, the player or this screen; links that
     * NavigationHelper doesn't know go to the modules (vtmnieuws://login).
     */
    private void openDeepLink(Intent intent) {
        Uri uri = intent.getData();
        if (uri == null) {
            return;
        }
        Intent target = NavigationHelper.handleUrl(this, uri.toString());
        if (target != null) {
            startActivity(target);
        } else {
            mNavigationManager.open(this, uri);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The activity is registered only while in front, so sync events that arrive while it is
        // paused are missed; the loadCategories call right after catches up on them.
        BusProvider.getInstance().register(this);
        loadCategories();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Matches the register in onResume; Otto throws when an object that isn't registered is
        // unregistered.
        BusProvider.getInstance().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The tutorial forwards its result here at the end of the first launch.
        if (requestCode == REQUEST_PRIVACY && resultCode == Activity.RESULT_OK) {
            // Only RESULT_OK ends the first launch; any other result leaves the first-launch flag
            // unchanged.
            PreferenceManager.getInstance(this).setFirstLaunch(false);
        }
    }

    @Subscribe
    public void onFeedSyncCompleted(FeedSyncCompletedEvent event) {
        loadCategories();
    }

    /**
     * Reads the categories of the stored menu and rebuilds the pages, tabs and spinner when they
     * changed.
     */
    private void loadCategories() {
        Vector<MenuItem> categories = ((MenuItemRepository) DatabaseManager.getInstance(this).getRepository(MenuItem.class)).getNewsCategories();
        // Skips the rebuild when nothing changed, so the page fragments aren't recreated and the
        // shown page stays.
        if (sameCategories(categories)) {
            return;
        }
        mCategories = categories;
        // Because getItemPosition returns POSITION_NONE, this drops and rebuilds every page
        // fragment.
        mPagerAdapter.notifyDataSetChanged();
        mTabsStrip.setViewPager(mViewPager);
        mSpinnerAdapter.updateCategories(categories, mSpinner);
        mSpinner.setAdapter(mSpinnerAdapter);
        // Keeps the spinner on the page that the pager already shows.
        mSpinner.setSelection(mViewPager.getCurrentItem());
    }

    private boolean sameCategories(Vector<MenuItem> categories) {
        // A spinner without an adapter means nothing has been built yet, so the pages are always
        // rebuilt; lists of different length also differ.
        if (mSpinner.getAdapter() == null || categories.size() != mCategories.size()) {
            return false;
        }
        for (int i = 0; i < categories.size(); i++) {
            // Compared by id and by name at each index, so a rename or a reorder also counts as a
            // change.
            if (!categories.get(i).getId().equals(mCategories.get(i).getId())
                    || !categories.get(i).getName().equals(mCategories.get(i).getName())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Shows the page of the category with this name (as the today list's section titles name
     * them); an unknown name changes nothing.
     */
    public void moveToCategory(String categoryName) {
        for (int i = 0; i < mCategories.size(); i++) {
            if (mCategories.get(i).getName().equalsIgnoreCase(categoryName)) {
                // Offset by one because page 0 is today's page, so category 0 is page 1.
                mViewPager.setCurrentItem(i + 1);
                return;
            }
        }
    }

    public Toolbar getToolbar() {
        return mToolbar;
    }

    public boolean isSearching() {
        // Searching is judged by whether mSearchAdapter is set.
        return mSearchAdapter != null;
    }

    private class NewsPagerAdapter extends FragmentStatePagerAdapter {

        NewsPagerAdapter() {
            super(getSupportFragmentManager());
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                // A new fragment is made on each call; FragmentStatePagerAdapter saves and
                // restores the state of the pages it destroys.
                return new TodayFragment();
            }
            // Articles keep their first category's name (ApiArticle), so the feed filters by name.
            return CategoryFragment.newInstance(mCategories.get(position - 1).getName());
        }

        @Override
        public int getCount() {
            // One more than the category count, for today's page, so the count is 1 when no
            // categories are loaded.
            return mCategories.size() + 1;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? getString(R.string.category_today) : mCategories.get(position - 1).getName();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes every page count as gone on notifyDataSetChanged, so the pages
            // follow the new category list.
            return POSITION_NONE;
        }
    }

    /**
     * The feed of one category, grouped per day.
     */
    public static class CategoryFragment extends Fragment {

        private static final String ARGUMENT_CATEGORY = "CategoryFragment.Category";

        private NewsAdapter mAdapter;

        /**
         * The given value is stored as the category argument; the pager passes the category's
         * name.
         */
        public static CategoryFragment newInstance(String categoryId) {
            CategoryFragment fragment = new CategoryFragment();
            Bundle arguments = new Bundle();
            arguments.putString(ARGUMENT_CATEGORY, categoryId);
            fragment.setArguments(arguments);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.news_fragment, container, false);
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
            recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
            // The category is read from the arguments, so it survives fragment recreation.
            mAdapter = new NewsAdapter(getActivity(), getArguments().getString(ARGUMENT_CATEGORY));
            recyclerView.setAdapter(mAdapter);
            return view;
        }

        @Override
        public void onResume() {
            super.onResume();
            // The feed reloads on every resume, so articles synced while the page was away show on
            // return.
            mAdapter.loadData();
        }
    }
}

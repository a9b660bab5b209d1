/*
 * Screen listing the user's bookmarked articles inside the drawer layout. onCreate inflates the
 * bookmark layout into the base container, binds the views and attaches a BookmarksAdapter.
 * onResume reloads the adapter. The adapter then calls onListUpdated to switch the empty-state
 * message.
 */
package be.zentevan.vtm.hetnieuws.ui.bookmark;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import be.zentevan.vtm.hetnieuws.R;
import be.zentevan.vtm.hetnieuws.components.core.BaseDrawerActivity;
import be.zentevan.vtm.hetnieuws.core.ApplicationController;
import be.zentevan.vtm.hetnieuws.ui.bookmark.util.BookmarksAdapter;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.Optional;

public class BookmarksActivity extends BaseDrawerActivity {

    @InjectView(R.id.recyclerview)
    @Optional
    RecyclerView mRecyclerView;

    @InjectView(R.id.bookmarks_empty_container)
    @Optional
    ViewGroup mBookmarksEmptyContainer;

    private BookmarksAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Dependencies are injected before anything uses them.
        ApplicationController.from(this).inject(this);
        // Binding runs after the layout is inflated into mViewContainer, so the list and empty
        // container can be found by id.
        getLayoutInflater().inflate(R.layout.bookmark_activity, mViewContainer);
        ButterKnife.inject(this);

        mToolbarTitle.setText(R.string.menu_bookmarks);

        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new BookmarksAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // onResume runs after onCreate and again whenever the screen returns, so bookmarks changed
        // elsewhere are reloaded each time.
        if (mAdapter != null) {
            mAdapter.loadData();
        }
    }

    /**
     * Called by BookmarksAdapter.setItems after each data change. The empty message shows only
     * when the adapter holds zero items.
     */
    public void onListUpdated(){
        if(mAdapter.getItemCount() == 0){
            mBookmarksEmptyContainer.setVisibility(View.VISIBLE);
        } else {
            mBookmarksEmptyContainer.setVisibility(View.GONE);
        }
    }
}

/*
 * Base for screens that host a navigation drawer, a toolbar with search and profile items, and
 * menus that depend on the account. onCreate sets the drawer layout, injects the views, and wires
 * up the drawer fragment and an ActionBarDrawerToggle that reports open and close events to both
 * the activity hooks and the fragment. The options menu is rebuilt on resume and on every sign-in
 * or sign-out reported by the injected GigyaApiManager, which is registered as a callback only
 * between onStart and onStop. Expanding the search item adds a RecyclerView of results to the main
 * fragment container, and collapsing it removes the list again.
 */
package be.zentevan.vtm.hetnieuws.components.core;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.customtabs.CustomTabsIntent;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import be.zentevan.vtm.hetnieuws.R;
import be.zentevan.vtm.hetnieuws.components.core.popupmenu.PopupMenu;
import be.zentevan.vtm.hetnieuws.components.search.SearchAdapter;
import be.zentevan.vtm.hetnieuws.core.analytics.VtmAnalyticsHelper;
import be.zentevan.vtm.hetnieuws.ui.account.LoginActivity;
import be.zentevan.vtm.hetnieuws.ui.news.NewsActivity;

import butterknife.ButterKnife;
import butterknife.InjectView;

import co.selrania.android.application.util.ScreenUtils;
import co.selrania.android.medi.core.gigya.GigyaApiManager;
import co.selrania.android.medi.core.gigya.data.Account;
import co.selrania.android.utils.IntentUtils;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import javax.inject.Inject;

import org.jetbrains.annotations.NotNull;

/**
 * Acts as the drawer fragment's listener, as the click listener of the account popup, and as the
 * account callback, so one instance handles navigation, popup choices and login changes.
 */
public abstract class BaseDrawerActivity extends BaseActivity implements DrawerFragment.DrawerListener, PopupMenu.OnMenuItemClickListener, GigyaApiManager.AccountCallback {
    public static final String PRIVACY_URL = "https://www.broadcaster.example/nl/legal/privacy";
    public static final String TERMS_URL = "https://broadcaster.example/voorwaarden";

    /**
     * Delay in milliseconds between closing the drawer and starting the chosen activity. With 250,
     * the new screen starts a quarter of a second after the close begins.
     */
    public static final int NAVDRAWER_LAUNCH_DELAY = 250;

    /**
     * onStart, onStop and the menu code use this manager without a null check, so it must be
     * injected before onStart runs.
     */
    @Inject
    GigyaApiManager mGigyaApiManager;

    /**
     * The search results list is added to this container while search is open and removed from it
     * when search is cancelled.
     */
    @InjectView( R.id.main_fragment_container )
    protected ViewGroup mViewContainer;

    @InjectView(R.id.main_view_container)
    protected ViewGroup mMainViewContainer;

    @InjectView( R.id.drawer_layout )
    DrawerLayout mDrawerLayout;

    protected DrawerFragment mDrawerFragment;
    protected ActionBarDrawerToggle mDrawerToggle;

    /**
     * Created when the activity is constructed, so posted launches run on that thread's looper,
     * which is normally the main thread.
     */
    protected final Handler mHandler = new Handler();

    /**
     * Non-null only between onSearchRequested and onSearchCancelled. The query listener checks it
     * before it forwards any text.
     */
    protected SearchAdapter mSearchAdapter;

    private MenuItem mSearchMenuItem;
    private SearchView mSearchView;
    private RecyclerView mSearchRecyclerView;

    /**
     * Picasso keeps only a weak reference to a Target, so this field holds the profile icon target
     * until the load succeeds or fails.
     */
    private Target mPicassoTarget;
    private String mWeatherString;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // The content view must be set before ButterKnife.inject, because the required drawer
        // views would otherwise be missing and the injector would throw.
        setContentView( R.layout.core_activity_drawer );
        ButterKnife.inject( this );

        // The cast assumes that the layout declares fragment_drawer as a DrawerFragment. The
        // fragment then reports item choices back through onDrawerItemSelected.
        mDrawerFragment = (DrawerFragment) getSupportFragmentManager().findFragmentById( R.id.fragment_drawer );
        mDrawerFragment.setDrawerListener( this );
        mDrawerFragment.setSelectedItem( this );

        // Setting the toolbar as the support action bar is what makes getSupportActionBar
        // non-null, both here and in BaseActivity.onPostCreate.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Create an ActionBarDrawerToggle that will handle opening/closing of the drawer
        mDrawerToggle = new ActionBarDrawerToggle( this, mDrawerLayout, mToolbar, R.string.app_name, R.string.app_name ) {

            @Override
            public void onDrawerOpened( View drawerView ) {
                // The subclass hook runs first, then the fragment is told, for both opening and
                // closing.
                BaseDrawerActivity.this.onDrawerOpened( drawerView );
                mDrawerFragment.onDrawerOpened();
            }

            @Override
            public void onDrawerClosed( View drawerView ) {
                BaseDrawerActivity.this.onDrawerClosed( drawerView );
                mDrawerFragment.onDrawerClosed();
            }
        };

        mDrawerToggle.setDrawerIndicatorEnabled(true);
        // Registers the toggle with the drawer so that slide and state changes drive the toolbar
        // indicator.
        mDrawerLayout.addDrawerListener(mDrawerToggle);
    }

    @Override
    protected void onPostCreate( Bundle savedInstanceState ) {
        super.onPostCreate( savedInstanceState );
        // After the state has been restored, syncState brings the drawer indicator in line with
        // whether the drawer is open or closed.
        mDrawerToggle.syncState();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebuilds the menu each time the activity returns to the front, so the profile icon
        // reflects any login change that happened elsewhere.
        supportInvalidateOptionsMenu();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered only while the activity is started, and paired with the removal in onStop, so
        // account changes rebuild the menu only for a visible screen.
        mGigyaApiManager.addAccountCallback(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mGigyaApiManager.removeAccountCallback(this);
    }

    /**
     * Builds the menu fresh on each call. The profile icon depends on the current account, and the
     * search item gets its SearchView and expand or collapse listener again.
     */
    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        // A menu made anew collapses the search item without its listener, so a search still
        // shown is cancelled here.
        if (mSearchRecyclerView != null) {
            onSearchCancelled();
        }
        getMenuInflater().inflate(R.menu.base_drawer_menu, menu);

        mSearchMenuItem = menu.findItem(R.id.menu_search);

        final MenuItem profileItem = menu.findItem(R.id.menu_profile);

        Account account = mGigyaApiManager.getAccount();

        // The photo path is used only when the user is logged in and an account object exists. In
        // every other case the default profile icon is shown.
        if (mGigyaApiManager.isLoggedIn() && account != null) {
            if (TextUtils.isEmpty(account.photoUrl)) {
                profileItem.setIcon(R.drawable.ico_profile);
            }
            else {
                // Edge length in pixels for a 32 dp icon, used for both width and height so that
                // the circle crop starts from a square.
                int size = (int)ScreenUtils.dp2px(this, 32);
                mPicassoTarget = new Target() {
                    @Override
                    public void onBitmapLoaded( Bitmap bitmap, Picasso.LoadedFrom from ) {
                        profileItem.setIcon( new BitmapDrawable( getResources(), bitmap ) );
                        // The field is cleared once the load finishes, which releases the only
                        // strong reference to this target.
                        mPicassoTarget = null;
                    }

                    @Override
                    public void onBitmapFailed( Drawable errorDrawable ) {
                        mPicassoTarget = null;
                    }

                    @Override
                    public void onPrepareLoad( Drawable placeHolderDrawable ) {

                    }
                };
                // Shows the default icon while loading, scales the photo to the square size, then
                // crops it to a circle before it replaces the menu icon.
                Picasso.with( this ).load( account.photoUrl ).placeholder( R.drawable.ico_profile ).resize(size, size).transform(new CircleImageTransformation()).into( mPicassoTarget );
            }
        }
        else {
            profileItem.setIcon(R.drawable.ico_profile);
        }

        // The cast assumes that base_drawer_menu gives menu_search a SearchView as its action
        // view.
        mSearchView = (SearchView) mSearchMenuItem.getActionView();

        // Always show the search item, with a collapsible action view.
        MenuItemCompat.setShowAsAction(mSearchMenuItem, MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);

        // Expanding the item opens the results list and collapsing it removes the list. Returning
        // true from each callback lets the expand or collapse go ahead.
        MenuItemCompat.setOnActionExpandListener(mSearchMenuItem,
            new MenuItemCompat.OnActionExpandListener() {

                @Override
                public boolean onMenuItemActionExpand( MenuItem item ) {
                    onSearchRequested();
                    return true;
                }

                @Override
                public boolean onMenuItemActionCollapse( MenuItem item ) {
                    onSearchCancelled();
                    return true;
                }
            }
        );

        return super.onCreateOptionsMenu(menu);
    }

    public void openAccountPopup() {
        // The popup is anchored to the profile item's view in the toolbar.
        View menuItemView = findViewById(R.id.menu_profile);
        PopupMenu popup = new PopupMenu( this, menuItemView, 0, 0, R.style.PopupMenuStyle );

        // The menu content depends on the login state: signed-in users get the logout menu,
        // everyone else gets the login menu.
        if (mGigyaApiManager.isLoggedIn()) {
            popup.inflate( R.menu.myvtm_menu_logout );
            popup.setListitemBuilder(new PopupMenu.ListitemBuilder() {
                @Override
                public View inflateView( LayoutInflater inflater, int position, View convertView, ViewGroup parent ) {
                    // Only the first row is replaced by a welcome view. Tapping that view opens
                    // the profile dashboard, and every other row uses the default builder.
                    if (position == 0) {
                        ViewGroup view = (ViewGroup ) inflater.inflate( R.layout.myvtm_li_welcome, parent, false );
                        TextView usernameTextView = (TextView) view.findViewById( R.id.txt_username );
                        view.setOnClickListener( new View.OnClickListener() {
                            @Override
                            public void onClick( View v ) {
                                onOpenProfilePage();
                            }
                        } );
                        // The account is read when the row is inflated. If it is null, the
                        // username keeps whatever text the layout gives it.
                        Account account = mGigyaApiManager.getAccount();
                        if (account != null) {
                            usernameTextView.setText( account.firstName );
                        }
                        return view;
                    }
                    return super.inflateView( inflater, position, convertView, parent );
                }
            });
        }
        else {
            popup.inflate( R.menu.myvtm_menu_login );
        }
        // Clicks on popup items go to onMenuItemClick for both the login and logout variants.
        popup.setOnMenuItemClickListener( this );
        popup.show();
    }

    @Override
    public boolean onSearchRequested() {
        // Records the start of a search screen in analytics before the UI changes.
        VtmAnalyticsHelper.get(this).onStart("search");

        mToolbar.setBackgroundColor(Color.BLACK);

        // Fixes the toolbar's layout height at its current pixel height while search is shown.
        ViewGroup.LayoutParams layoutParams = mToolbar.getLayoutParams();
        layoutParams.height = mToolbar.getHeight();
        mToolbar.setLayoutParams( layoutParams );

        // A new list and adapter are built on every search request, so earlier results never carry
        // over into a new search.
        mSearchRecyclerView = new RecyclerView(this);
        mSearchRecyclerView.setBackgroundColor(Color.WHITE);
        mSearchRecyclerView.setLayoutManager(new LinearLayoutManager( this ));
        mSearchRecyclerView.setItemAnimator(new DefaultItemAnimator());

        mSearchAdapter = new SearchAdapter(this);
        mSearchRecyclerView.setAdapter(mSearchAdapter);

        // The list is added on top of the main fragment container, so results cover the current
        // screen until search is cancelled.
        mViewContainer.addView(mSearchRecyclerView);

        mSearchView.setQueryHint(getString(R.string.search_hint));
        mSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            @SuppressLint("RestrictedApi")
            public boolean onQueryTextSubmit(String query) {
                // The adapter is null after cancel. In that case a late submit is neither tracked
                // nor forwarded, but focus is still cleared.
                if (mSearchAdapter != null ) {
                    VtmAnalyticsHelper.get(getApplicationContext()).trackEvent("search", "search", query, 0);
                    mSearchAdapter.setQuery( query );
                }

                if (mSearchView != null) {
                    mSearchView.clearFocus();
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Live search starts at three characters: "abc" sends a query and an analytics
                // event, while "ab" does neither. Every keystroke past that point sends another
                // query and another event.
                if ( mSearchAdapter != null && newText.length() > 2) {
                    VtmAnalyticsHelper.get(getApplicationContext()).trackEvent("search", "search", newText, 0);
                    mSearchAdapter.setQuery(newText);
                }
                return true;
            }
        });

        return true;
    }

    @Override
    public void onBackPressed() {
        // While search is expanded, back only collapses it. The collapse listener then removes the
        // results, and the activity stays open.
        if (mSearchMenuItem != null && mSearchMenuItem.isActionViewExpanded()) {
            mSearchMenuItem.collapseActionView();
        } else {
            super.onBackPressed();
        }
    }



    public void onSearchCancelled() {
        // Clearing both fields makes the query listener's null checks skip any later text.
        mViewContainer.removeView( mSearchRecyclerView );
        mSearchRecyclerView = null;
        mSearchAdapter = null;
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item ) {
        // The drawer toggle handles the home button first, so BaseActivity's home handling is not
        // reached while the toggle consumes it.
        if (mDrawerToggle.onOptionsItemSelected( item )) {
            return true;
        }

        switch (item.getItemId()) {
            case R.id.menu_profile:
                openAccountPopup();
                return true;
            // The search item is consumed here and does nothing else, because its expansion is
            // driven by the action view and the expand listener.
            case R.id.menu_search:
                return true;
        }
        return super.onOptionsItemSelected( item );
    }

    @Override
    public boolean onMenuItemClick( MenuItem item ) {
        // Each popup entry is mapped to an action. The method then returns false for every item,
        // including the ones it handled.
        switch (item.getItemId()) {
            case R.id.btn_dashboard:
                onOpenProfilePage();
                break;
            case R.id.btn_terms:
                onOpenTermsPage();
                break;
            case R.id.btn_privacy:
                onOpenPrivacyPage();
                break;
            case R.id.btn_contact:
                onOpenContactPage();
                break;
            case R.id.btn_login:
                startActivity( new Intent( this, LoginActivity.class ) );
                break;
            case R.id.btn_logout:
                // Logout asks for confirmation first. Only the positive button starts
                // LoginActivity with action signOut and rebuilds the menu, and the negative button
                // just closes the dialog.
                new AlertDialog.Builder( this )
                    .setTitle( R.string.account_signout_title )
                    .setMessage( R.string.account_signout_msg )
                    .setPositiveButton( R.string.account_signout_title, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick( DialogInterface dialog, int which ) {
                            Intent signOutIntent = new Intent( BaseDrawerActivity.this, LoginActivity.class );
                            signOutIntent.putExtra( "action", "signOut" );
                            startActivity( signOutIntent );
                            supportInvalidateOptionsMenu();
                        }
                    })
                    .setNegativeButton( R.string.account_cancel, null )
                    .show();
                break;
        }

        return false;
    }

    private void onOpenContactPage() {
        // Opens a chooser over a mail intent whose recipient and subject come from string
        // resources.
        startActivity(Intent.createChooser( IntentUtils.createMailIntent( getString( R.string.profile_contact_content_to ), getString( R.string.profile_contact_content_subject ) ), getString( R.string.profile_contact_chooser_title ) ) );
    }

    private void onOpenProfilePage() {
        Intent intent = new Intent(this, LoginActivity.class);
        // LoginActivity reads this action extra. Here it asks for the dashboard, while logout
        // passes signOut instead.
        intent.putExtra("action", "dashboard");
        startActivity(intent);
    }

    private void onOpenPrivacyPage() {
        openBrowser(PRIVACY_URL);
    }

    private void onOpenTermsPage() {
        openBrowser(TERMS_URL);
    }

    private void openBrowser(@NotNull String url) {
        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
        // The custom tab's toolbar uses the app's primary color so the browser page matches the
        // app.
        builder.setToolbarColor(getResources().getColor(R.color.color_primary));
        CustomTabsIntent customTabsIntent = builder.build();
        customTabsIntent.launchUrl(this, Uri.parse(url));
    }

    @Override
    public void onConfigurationChanged( Configuration newConfig) {
        // The toggle receives the new configuration before the superclass handles it.
        mDrawerToggle.onConfigurationChanged( newConfig );
        super.onConfigurationChanged( newConfig );
    }

    /**
     * When user picks an item from the Drawer
     *
     * @param intent Intent to start afterwards
     */
    @Override
    public void onDrawerItemSelected( final Intent intent ) {
        // Close the drawer after clicking on an item
        mDrawerLayout.closeDrawer( Gravity.START );

        // The launch is delayed by NAVDRAWER_LAUNCH_DELAY on mHandler, so it runs after the drawer
        // has had time to close.
        mHandler.postDelayed( new Runnable() {
            @Override
            public void run() {
                // launch the target Activity after a short delay
                startActivity( intent );
                // Replaces the default activity transition with a fade in and fade out.
                overridePendingTransition( R.anim.abc_fade_in, R.anim.abc_fade_out );
            }
        }, NAVDRAWER_LAUNCH_DELAY );
    }

    /**
     * Called when a drawer has settled in a completely open state.
     *
     * @param drawerView Drawer view that is now open
     */
    protected void onDrawerOpened( View drawerView ) {
    }

    /**
     * Called when a drawer has settled in a completely closed state.
     *
     * @param drawerView Drawer view that is now closed
     */
    protected void onDrawerClosed( View drawerView ) {
    }

    @Override
    public void finish() {
        // The news screen finishes normally. Any other drawer screen sends the user back to the
        // news screen and then finishes itself.
        if (this instanceof NewsActivity ) {
            super.finish();
        } else {
            // Go back to the news screen and close this activity
            Intent intent = new Intent(this, NewsActivity.class);

            // CLEAR_TOP removes everything above an existing news screen, and SINGLE_TOP reuses
            // that instance instead of creating a new one. For example, with a stack of News, then
            // A, then B, finishing B leaves only the original News.
            intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
            intent.addFlags( Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
            super.finish();
        }
    }

    public void updateWeatherMenuItem(String weatherString) {
        // Only stores the string. Nothing in this class reads it back.
        mWeatherString = weatherString;
    }

    @Override
    public void accountSignedIn(String customerEmail, String customerId) {
        // A sign-in rebuilds the menu, which reloads the profile photo and switches the popup to
        // the logout variant.
        supportInvalidateOptionsMenu();
    }

    @Override
    public void accountSignedOut() {
        // A sign-out rebuilds the menu, which puts the default profile icon back.
        supportInvalidateOptionsMenu();
    }
}

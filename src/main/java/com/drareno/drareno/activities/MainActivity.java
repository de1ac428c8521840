/*
 * MainActivity hosts the app's main screen: a navigation drawer, a content frame whose fragment is
 * swapped on drawer choices and on category or artist clicks, and a sliding player panel over
 * both. Back presses are resolved in a fixed order: the open drawer first, then an expanded
 * player, then the tag of whatever fragment sits in the content frame, and finally a
 * press-twice-to-exit snackbar. The player panel's state drives the drawer lock, the toolbar icon,
 * the title and action bar visibility. The activity listens on EventBus only between onResume and
 * onPause, so play events can open or hide the panel and download-limit events can raise a dialog.
 * On launch it keeps a counter in shared preferences that decides when a rating dialog appears.
 */
package com.drareno.drareno.activities;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IntegerRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.ads.consent.ConsentInformation;
import com.drareno.drareno.R;
import com.drareno.drareno.adapters.ArtistsAdapter;
import com.drareno.drareno.adapters.CategoriesAdapter;
import com.drareno.drareno.dialogs.DownloadLimitDialog;
import com.drareno.drareno.events.MaxDownloadLimitReachedEvent;
import com.drareno.drareno.events.player.PlaySongEvent;
import com.drareno.drareno.fragments.ArtistsFragment;
import com.drareno.drareno.fragments.CategoriesFragment;
import com.drareno.drareno.fragments.DownloadsFragment;
import com.drareno.drareno.fragments.FavouriteAndPlayListFragment;
import com.drareno.drareno.fragments.LiveSongsFragment;
import com.drareno.drareno.fragments.MainTabsFragment;
import com.drareno.drareno.fragments.PlayerFragment;
import com.drareno.drareno.interfaces.PlayerInteraction;
import com.drareno.drareno.models.Artist;
import com.drareno.drareno.models.Category;
import com.drareno.drareno.support.PlayerRev;
import com.drareno.drareno.support.base.BaseActivity;
import com.drareno.drareno.utils.SharedPrefManager;
import com.drareno.drareno.utils.Utils;
import com.drareno.drareno.utils.ViewUtils;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Implements four listener interfaces, so drawer item picks, category and artist clicks and panel
 * slide callbacks all arrive at this one activity.
 */
public class MainActivity extends BaseActivity implements NavigationView.OnNavigationItemSelectedListener, CategoriesAdapter.CategoryItemClickEvents, ArtistsAdapter.ClickEvents, SlidingUpPanelLayout.PanelSlideListener {

    private static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Tag shared by the categories, favourites, downloads and category-artists fragments;
     * onBackPressed finds the fragment by this tag and picks a title and nav item by its class.
     */
    private static final String OTHER_FRAGMENT_TAG = "other_fragment_tag";
    private static final String ARTIST_FRAGMENT_TAG = "artist_fragment_tag";
    /**
     * Only looked up in onBackPressed, to restore the playlist nav selection.
     */
    private static final String PLAYLIST_FRAGMENT_TAG = "playlist_fragment_tag";
    @BindView(R.id.drawerMain)
    DrawerLayout mDrawerMain;
    @BindView(R.id.toolbar)
    Toolbar mToolbar;
    @BindView(R.id.navMain)
    NavigationView mNavMain;
    @BindView(R.id.flPlayer)
    FrameLayout mFlPlayer;
    @BindView(R.id.flContent)
    FrameLayout mFlContent;
    private Snackbar mExitAppSnackbar;
    private ActionBarDrawerToggle mActionBarToggle;
    /**
     * The toggle's own click listener, kept so the replacement listener set in setupViews can fall
     * back to the normal drawer behaviour.
     */
    private View.OnClickListener mDefaultActionBarToggleListener;
    /**
     * Title of the current content screen; each display method updates it, and it is put back on
     * the toolbar whenever the player panel leaves the expanded state.
     */
    private String mCurrentTitle = "HD Melody";
    /**
     * Comes from the player fragment placed in setupViews; the slide callbacks and playSongEvent
     * use it, so it must be set before the panel can move.
     */
    private PlayerInteraction mPlayerInteraction;
    /**
     * Kept in a field because the rating bar's touch listener is built before show() returns the
     * dialog it has to dismiss.
     */
    private AlertDialog mRateDialog;
    @BindView(R.id.suplPlayer)
    SlidingUpPanelLayout mSuplPlayer;

    /**
     * Starts the main screen and closes the caller; a null activity does nothing.
     */
    public static void launchAndFinish(@Nullable AppCompatActivity activity) {
        if (activity != null) {
            activity.startActivity(new Intent(activity, MainActivity.class));
            activity.finish();
        }
    }

    /***********************************************************************************************
     * Base Methods of Activity
     ***********************************************************************************************/

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        setContentView(R.layout.activity_main);
        ButterKnife.bind(this);
        // setupViews reads the bound views, so it must run after ButterKnife.bind.
        setupViews();
        PlayerRev.loadInterstitialAd(MainActivity.this);
        // Launch counter: first launch reads 0 and stores 1, second reads 1 and stores 2, third
        // reads 2, which is above 1, so the dialog is offered and the counter stops growing.
        // "Later" resets it to 0, restarting the cycle; the never_show flag suppresses the dialog
        // for good.
        int timesOpened = SharedPrefManager.getSharedPrefs(this).getInt("total_opened", 0);
        if (timesOpened > 1) {
            if (!SharedPrefManager.getSharedPrefs(this).getBoolean("never_show_flag",false))
                // ask to rate
                if (!isFinishing())
                    showRateDialog(false);
        } else {
            SharedPrefManager.getSharedPrefs(this).edit().putInt("total_opened", timesOpened + 1).apply();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Because PlaySongEvent is subscribed as sticky, the most recent one posted while paused
        // is handed over on registration.
        EventBus.getDefault().register(this); // Register for events
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this); // Unregister from events
    }

    @Override
    protected void setupViews() {
        // Built once so exitApp can check whether it is already on screen.
        mExitAppSnackbar = Snackbar.make(findViewById(R.id.drawerMain), R.string.exit_app_msg, Snackbar.LENGTH_SHORT);
        setSupportActionBar(mToolbar);
        mActionBarToggle = new ActionBarDrawerToggle(this, mDrawerMain, mToolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawerMain.addDrawerListener(mActionBarToggle);
        mActionBarToggle.syncState();
        mDefaultActionBarToggleListener = mActionBarToggle.getToolbarNavigationClickListener();
        // While the player is expanded the toolbar icon acts as back, which collapses the panel;
        // otherwise the default drawer toggle runs.
        mActionBarToggle.setToolbarNavigationClickListener(view -> {
            if (mSuplPlayer.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED)
                onBackPressed();
            else {
                mDefaultActionBarToggleListener.onClick(view);
            }
        });
        // Users in the EEA, or whose location is unknown, get a different drawer menu; the menu is
        // cleared first so inflateMenu does not add to the existing items.
        if (ConsentInformation.getInstance(MainActivity.this).isRequestLocationInEeaOrUnknown()) {
            mNavMain.getMenu().clear();
            mNavMain.inflateMenu(R.menu.main_nav__eu_menu);
        } else {
            mNavMain.getMenu().clear();
            mNavMain.inflateMenu(R.menu.main_nav_menu);
        }
        mNavMain.setNavigationItemSelectedListener(this);
        // Home content is put in place before the player fragment; the panel starts hidden until a
        // song event shows it.
        selectNavItem(R.integer.nav_home_index);
        displayHome();
        mPlayerInteraction = replaceFragment(R.id.flPlayer, PlayerFragment.newInstance(), "PLAYER", false);
        mSuplPlayer.addPanelSlideListener(this);
        mSuplPlayer.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
    }

    /***********************************************************************************************
     * Navigation Methods
     ***********************************************************************************************/

    private void displayHome() {
        mCurrentTitle = getString(R.string.app_name);
        mToolbar.setTitle(mCurrentTitle);
        // If the tabs fragment is already in the content frame, only its first tab is selected,
        // keeping its state instead of rebuilding it.
        MainTabsFragment fragment = current(mFlContent.getId(), MainTabsFragment.class);
        if (fragment != null) {
            fragment.selectTab(0);
        } else {
            clearBackstack();
            replaceFragment(mFlContent.getId(), MainTabsFragment.newInstance(0), TAG, false);
        }
    }

    private void displayCategories() {
        mCurrentTitle = getString(R.string.title_categories);
        mToolbar.setTitle(mCurrentTitle);
        clearBackstack();
        replaceFragment(mFlContent.getId(), CategoriesFragment.newInstance(), OTHER_FRAGMENT_TAG, true);
    }

    private void removeAllExceptMain() {
        try {
            FragmentManager manager = getSupportFragmentManager();
            while (manager.getBackStackEntryCount() > 1) {
                manager.popBackStack();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void displayFavourites() {
        mCurrentTitle = getString(R.string.title_nav_favourites);
        mToolbar.setTitle(mCurrentTitle);
        clearBackstack();
        replaceFragment(mFlContent.getId(), FavouriteAndPlayListFragment.newInstance(0), OTHER_FRAGMENT_TAG, true);
    }

    /**
     * The playlist is tab 2 of the tabs fragment; a visible player is collapsed so the list can be
     * seen.
     */
    private void displayPlayList() {
        mCurrentTitle = getString(R.string.app_name);
        mToolbar.setTitle(mCurrentTitle);
        if (mSuplPlayer.getPanelState() != SlidingUpPanelLayout.PanelState.HIDDEN)
            mSuplPlayer.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
        MainTabsFragment fragment = current(mFlContent.getId(), MainTabsFragment.class);
        if (fragment != null) {
            fragment.selectTab(2);
        } else {
            clearBackstack();
            replaceFragment(mFlContent.getId(), MainTabsFragment.newInstance(2), TAG, false);
        }
    }

    private void displayDownloads() {
        mCurrentTitle = getString(R.string.title_nav_downloads);
        mToolbar.setTitle(mCurrentTitle);
        clearBackstack();
        replaceFragment(mFlContent.getId(), DownloadsFragment.newInstance(), OTHER_FRAGMENT_TAG, true);
    }

    private void displayRateUs() {
        ViewUtils.displayRateMyApp(this, getPackageName());
    }

    private void displayContactUs() {
        startActivity(new Intent(this, ContactActivity.class));
    }

    /***********************************************************************************************
     * Override Methods
     ***********************************************************************************************/

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The indicator is disabled only while the player is expanded, when the icon is a back
            // arrow; in that case home means back. The superclass still receives every item.
            if (!mActionBarToggle.isDrawerIndicatorEnabled()) {
                onBackPressed();
            }
        } else if (item.getItemId() == R.id.action_playlist) {
            displayPlayList();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Collapses the player through onBackPressed and returns false, so no up navigation
        // happens while the panel is open.
        if (mSuplPlayer.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            onBackPressed();
            return false;
        }
        return super.onSupportNavigateUp();
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Every choice except rate and contact first calls collapsePlayer; the drawer is closed
        // afterwards for all items, and returning true marks the item as selected.
        int id = item.getItemId();
        switch (id) {
            case R.id.navHome:
                collapsePlayer();
                displayHome();
                break;
            case R.id.navCategories:
                collapsePlayer();
                displayCategories();
                break;
            case R.id.navFavourites:
                collapsePlayer();
                displayFavourites();
                break;
            case R.id.navPlaylist:
                collapsePlayer();
                displayPlayList();
                break;
            case R.id.navDownloads:
                collapsePlayer();
                displayDownloads();
                break;
            case R.id.navSettings:
                collapsePlayer();
                startActivity(new Intent(this, ConsentSettingsActivity.class));
                break;
            case R.id.navRateUs:
                displayRateUs();
                break;
            case R.id.navContactUs:
                displayContactUs();
                break;
        }
        if (mDrawerMain.isDrawerOpen(GravityCompat.START)) {
            mDrawerMain.closeDrawer(GravityCompat.START);
        }
        return true;
    }

    /**
     * Only turns off the panel's overlay mode; the panel state itself is unchanged.
     */
    private void collapsePlayer() {
        if (mSuplPlayer.isOverlayed()) {
            mSuplPlayer.setOverlayed(false);
        }
    }

    @Override
    public void onCategoryClick(@NonNull Category category) {
        // While this flag is true, playSongEvent does not auto-expand the player. When
        // showInterstitialAd reports false, a new ad load is requested instead.
        Utils.isCategoryClicked = true;
        if (!PlayerRev.showInterstitialAd()) {
            PlayerRev.loadInterstitialAd(MainActivity.this);
        }
        mCurrentTitle = category.getCategoryName();
        mToolbar.setTitle(mCurrentTitle);
        // Pushed onto the back stack under the shared tag, so back from the artist list reaches
        // the ArtistsFragment branch of onBackPressed and restores the categories title.
        replaceFragment(mFlContent.getId(), ArtistsFragment.newInstance(category.getCategoryName(), 1), OTHER_FRAGMENT_TAG, true);
    }

    @Override
    public void onArtistClick(@NonNull Artist artist) {
        // Clearing the flag lets songs started from this artist's list expand the player.
        Utils.isCategoryClicked = false;
        mCurrentTitle = artist.getArtistName();
        mToolbar.setTitle(mCurrentTitle);
        replaceFragment(mFlContent.getId(), LiveSongsFragment.newInstance(artist), ARTIST_FRAGMENT_TAG, true);
    }

    @Override
    public void onBackPressed() {
        if (mDrawerMain.isDrawerOpen(GravityCompat.START)) {
            mDrawerMain.closeDrawer(GravityCompat.START);
            return;
        }
        if (mSuplPlayer.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
            mSuplPlayer.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            return;
        }
        // The playlist case only fixes the nav selection and title, then falls through to the
        // checks below.
        if (getSupportFragmentManager().findFragmentByTag(PLAYLIST_FRAGMENT_TAG) != null) {
            selectNavItem(R.integer.nav_playlist_index);
            mToolbar.setTitle(R.string.app_name);
        }
        // The artist songs screen pops one level with the home item checked, without reaching the
        // exit check.
        if (getSupportFragmentManager().findFragmentByTag(ARTIST_FRAGMENT_TAG) != null) {
            selectNavItem(R.integer.nav_home_index);
            mToolbar.setTitle(R.string.app_name);
            super.onBackPressed();
            return;
        }
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(OTHER_FRAGMENT_TAG);
        // With no tagged fragment present, the home tabs are showing, so back goes to the exit
        // confirmation.
        if (fragment == null) {
            exitApp();
            return;
        } else {
            if (fragment instanceof CategoriesFragment ||
                    fragment instanceof DownloadsFragment ||
                    fragment instanceof FavouriteAndPlayListFragment) {
                selectNavItem(R.integer.nav_home_index);
                mToolbar.setTitle(R.string.app_name);
            } else if (fragment instanceof ArtistsFragment) {
                // A category's artists go back to the categories.
                selectNavItem(R.integer.nav_categories_index);
                mCurrentTitle = getString(R.string.title_categories);
                mToolbar.setTitle(mCurrentTitle);
            }
        }
        super.onBackPressed();
    }

    /***********************************************************************************************
     * Utility Methods
     ***********************************************************************************************/

    public void selectNavItem(@IntegerRes int navIndex) {
        // navIndex is the id of an integer resource; its value is the menu position, resolved
        // here.
        MenuItem menuItem = mNavMain.getMenu().getItem(getResources().getInteger(navIndex));
        if (menuItem != null) {
            menuItem.setChecked(true);
        }
    }

    private void exitApp() {
        // First press shows the snackbar; a second press while it is still visible finishes
        // through the default back handling.
        if (mExitAppSnackbar.isShown()) {
            super.onBackPressed();
        } else {
            mExitAppSnackbar.show();
        }
    }

    @Override
    public void onPanelSlide(View panel, float slideOffset) {
        // The player switches layout at about a fifth of the slide: an offset of 0.5 calls expand,
        // 0.1 calls collapse. This runs on every slide frame, so both calls are made repeatedly.
        if (slideOffset > 0.21f) {
            mPlayerInteraction.expand();
        } else {
            mPlayerInteraction.collapse();
        }
    }

    @Override
    public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {
        // Expanded: the drawer is locked shut, the hamburger becomes a back arrow, the title shows
        // the player's current title when it has one, and the action bar is hidden. Any other
        // state restores the drawer and the saved title, but only COLLAPSED shows the action bar
        // again.
        if (newState == SlidingUpPanelLayout.PanelState.EXPANDED) {
            mDrawerMain.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            mActionBarToggle.setDrawerIndicatorEnabled(false);
            enableBackArrow();
            if (mPlayerInteraction.getCurrentTitle() != null) {
                mToolbar.setTitle(mPlayerInteraction.getCurrentTitle());
            }
            showToolbar(false);
        } else {
            mDrawerMain.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            disableBackArrow();
            mActionBarToggle.setDrawerIndicatorEnabled(true);
            mToolbar.setTitle(mCurrentTitle);
            if (newState == SlidingUpPanelLayout.PanelState.COLLAPSED)
                showToolbar(true);
        }
    }

    private void showToolbar(boolean showToolbar) {
        if (getSupportActionBar() != null) {
            if (showToolbar) {
                getSupportActionBar().show();
            } else {
                getSupportActionBar().hide();
            }
        }
    }

    @Subscribe(sticky = true)
    public void playSongEvent(@NonNull PlaySongEvent event) {
        // A null song hides the panel. Otherwise a hidden or collapsed panel is expanded unless a
        // category click is in progress; the song title is set only if the panel ends up expanded.
        if (event.getSong() != null) {
            if ((mSuplPlayer.getPanelState() == SlidingUpPanelLayout.PanelState.HIDDEN ||
                    mSuplPlayer.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) &&
                    !Utils.isCategoryClicked) {
                mSuplPlayer.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
                mPlayerInteraction.expand();
            }
            if (mSuplPlayer.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED) {
                mToolbar.setTitle(event.getSong().getSongTitle());
            }
        } else {
            mSuplPlayer.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
        }
    }

    @Subscribe
    public void maxDownloadEvent(@NonNull MaxDownloadLimitReachedEvent event) {
        // Shows the download limit dialog with the rate-to-download message.
        DownloadLimitDialog.show(getSupportFragmentManager(), R.string.msg_rate_now_for_download);
    }

    public void togglePlayerSliding(boolean toggle) {
        // Turns drag gestures on the player panel on or off; its state can still be set from code.
        mSuplPlayer.setTouchEnabled(toggle);
    }

    /**
     * toFinish makes each of the three choices also finish the activity. Rating by either path
     * sets never_show_flag; "Later" resets the launch counter so the dialog comes back after two
     * more launches. The dialog can't be cancelled, so one of these choices has to be made.
     */
    private void showRateDialog(boolean toFinish) {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        View view = View.inflate(this, R.layout.rate_view, null);
        alertDialog.setTitle("Rate "+ getString(R.string.app_name));
        alertDialog.setView(view);
        TextView rateText = view.findViewById(R.id.rateTextView);
        rateText.setText(getString(R.string.rate_message));
        RatingBar ratingBar = view.findViewById(R.id.ratingBar);
        // A tap on the rating bar counts as agreeing to rate, once, when the finger lifts, and
        // closes the dialog. Returning true consumes the touch, so the stars themselves never
        // change.
        ratingBar.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // Down and move events are consumed without acting, so the rate action runs once
                // per tap.
                if (event.getAction() != MotionEvent.ACTION_UP)
                    return true;
                mRateDialog.dismiss();
                SharedPrefManager.getSharedPrefs(MainActivity.this).edit().putBoolean("never_show_flag", true).apply();
                openAppInPlayStore(MainActivity.this);
                if (toFinish)
                    finish();
                return true;
            }
        });
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(getString(R.string.rate),
                (dialog, which) -> {
                    SharedPrefManager.getSharedPrefs(MainActivity.this).edit().putBoolean("never_show_flag", true).apply();
                    openAppInPlayStore(MainActivity.this);
                    if (toFinish)
                        finish();
                });
        alertDialog.setNeutralButton(getString(R.string.later), (dialog, which) -> {
            SharedPrefManager.getSharedPrefs(MainActivity.this).edit().putInt("total_opened", 0).apply();
            if (toFinish)
                finish();
        });
        // The field is filled here, before any touch on the rating bar can reach the listener that
        // dismisses it.
        mRateDialog = alertDialog.show();
    }

    public static void openAppInPlayStore(Context context) {
        // Tries the Play Store app's market URI first; if no activity can handle it, the same
        // package's page opens in the web store instead.
        String appPackageName = context.getPackageName();
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }
}

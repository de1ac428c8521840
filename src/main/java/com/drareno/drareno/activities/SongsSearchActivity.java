/*
 * Runs a song search screen. It hosts a song search fragment and posts each submitted query as a
 * SearchSongsEvent for that fragment or other subscribers. When an artist is clicked, it replaces
 * the content with that artist's live songs and hides the search item until back is pressed. The
 * menu and the close button saved in onCreateOptionsMenu are shared with onBackPressed and
 * onArtistClick. EventBus registration lasts from onResume to onPause. A banner ad shows only
 * after it loads successfully.
 */
package com.drareno.drareno.activities;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.drareno.drareno.R;
import com.drareno.drareno.adapters.ArtistsAdapter;
import com.drareno.drareno.constants.Constants;
import com.drareno.drareno.dialogs.DownloadLimitDialog;
import com.drareno.drareno.events.MaxDownloadLimitReachedEvent;
import com.drareno.drareno.events.SearchSongsEvent;
import com.drareno.drareno.fragments.LiveSongsFragment;
import com.drareno.drareno.fragments.SearchSongsFragment;
import com.drareno.drareno.models.Artist;
import com.drareno.drareno.support.SearchQueryListener;
import com.drareno.drareno.support.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class SongsSearchActivity extends BaseActivity
        implements ArtistsAdapter.ClickEvents {

    /**
     * The same string marks the songs fragment when it is added and finds it on back press.
     */
    private static final String SONGS_FRAGMENT_TAG = "songs_fragment_tag";

    @BindView(R.id.flContainer)
    FrameLayout mFlContainer;

    @BindView(R.id.toolbar)
    Toolbar mToolbar;

    @BindView(R.id.llAdView)
    LinearLayout mLlAdView;

    private Menu mMenu;

    private AdView mBannerAdView;

    private ImageView mCloseSearchButton;

    /**
     * Each submit, including the empty string that the close button sends, becomes a
     * SearchSongsEvent; the search itself happens in subscribers.
     */
    private final SearchQueryListener mSearchQueryListener = new SearchQueryListener() {
        @Override
        public boolean onTextSubmit(@NonNull String searchKey) {
            EventBus.getDefault().post(new SearchSongsEvent(searchKey));
            return false;
        }
    };

    /**
     * Does nothing for a null context.
     */
    public static void launchWith(@Nullable Context context) {
        if (context != null) {
            context.startActivity(new Intent(context, SongsSearchActivity.class));
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        // Views must be bound before setupViews touches the toolbar and container.
        ButterKnife.bind(this);
        setupViews();
        setupAdmobBanner();
    }

    @Override
    protected void setupViews() {
        setSupportActionBar(mToolbar);
        enableBackArrow();
        mToolbar.setTitle(R.string.title_action_search);
        // The search fragment is the root content, with no back stack entry, so back from it
        // leaves the activity.
        getSupportFragmentManager().beginTransaction()
                .replace(mFlContainer.getId(), SearchSongsFragment.newInstance()).commit();
    }

    /**
     * Builds the smart banner, puts it into the ad container, and loads a request shaped by the
     * user's consent status.
     */
    private void setupAdmobBanner() {
        mBannerAdView = new AdView(this);
        mBannerAdView.setAdUnitId(getString(R.string.banner_ad_unit_id));
        mBannerAdView.setAdSize(AdSize.SMART_BANNER);

        if (mLlAdView != null) {
            mLlAdView.removeAllViews();
        }
        mLlAdView.addView(mBannerAdView);

        ConsentStatus consentStatus = ConsentInformation.getInstance(this).getConsentStatus();
        // NON_PERSONALIZED adds the extras bundle; any other status, including unknown, loads a
        // plain request.
        if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
            mBannerAdView.loadAd(new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, Constants.getNonPersonalizedAdsBundle())
                    .build());
        } else {
            mBannerAdView.loadAd(new AdRequest.Builder()
                    .build());
        }

        // Visibility follows the outcome: GONE on failure, VISIBLE once an ad has loaded.
        mBannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                mLlAdView.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                mLlAdView.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resume ads displaying
        if (mBannerAdView != null) {
            mBannerAdView.resume();
        }
        // Paired with unregister in onPause so the download limit dialog is only raised while this
        // screen is in the foreground.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mBannerAdView != null) {
            mBannerAdView.pause();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the ad view when the activity goes away.
        if (mBannerAdView != null) {
            mBannerAdView.destroy();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);

        // Without a SearchManager, no menu is shown and mMenu and mCloseSearchButton stay null.
        if (searchManager == null) {
            return false;
        }

        SearchView searchView = (SearchView) menu.findItem(R.id.action_search)
                .getActionView();
        // Ties the SearchView to this activity's searchable configuration.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        searchView.setOnQueryTextListener(mSearchQueryListener);

        // The SearchView's own clear button; the click handler below replaces its default
        // behaviour.
        mCloseSearchButton = searchView.findViewById(R.id.search_close_btn);

        mCloseSearchButton.setOnClickListener(v -> {
            ((EditText) findViewById(R.id.search_src_text)).setText("");
            // Posting an empty key tells subscribers the search was cleared.
            mSearchQueryListener.onTextSubmit("");
            // Collapses both the view and its menu item so the toolbar returns to its closed
            // state.
            searchView.onActionViewCollapsed();
            menu.findItem(R.id.action_search).collapseActionView();
        });

        // onBackPressed and onArtistClick read mMenu and assume the options menu has already been
        // created.
        mMenu = menu;
        return true;
    }

    @Override
    public void onBackPressed() {
        // Leaving the artist's songs brings back the search title and item that onArtistClick
        // changed.
        if (getSupportFragmentManager().findFragmentByTag(SONGS_FRAGMENT_TAG) != null) {
            mToolbar.setTitle(R.string.title_action_search);
            mMenu.findItem(R.id.action_search).setVisible(true);
        }
        super.onBackPressed();
    }

    @Override
    public void onArtistClick(@NonNull Artist artist) {
        // Shows the artist name as the title in place of the search title.
        mToolbar.setTitle(artist.getArtistName());
        // Reuses the close button handler, clearing the query and collapsing the search before the
        // fragment swap.
        mCloseSearchButton.performClick();
        // Hidden while the songs are shown; onBackPressed shows it again.
        mMenu.findItem(R.id.action_search).setVisible(false);

        replaceFragment(mFlContainer.getId(),
                LiveSongsFragment.newInstance(artist), SONGS_FRAGMENT_TAG, true);
    }

    @Subscribe
    public void maxDownloadEvent(@NonNull MaxDownloadLimitReachedEvent event) {
        // Raised whenever a MaxDownloadLimitReachedEvent is posted while this screen is
        // registered.
        DownloadLimitDialog.show(getSupportFragmentManager(), R.string.msg_rate_now_for_download);
    }
}

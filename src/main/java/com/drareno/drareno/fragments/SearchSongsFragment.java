/*
 * Shows a list of songs from SearchSongsViewModel and lets the user play them or act on them
 * through a popup menu. onViewCreated binds the views, then creates the view models, then wires
 * the observers, so each step can rely on the one before it. Keyword searches arrive as
 * SearchSongsEvent posts on the default EventBus while the fragment is resumed. They are passed to
 * the view model, whose LiveData updates then refill the adapter. Popup actions go to the
 * downloads or favourites view model, some of them behind a yes/no confirmation.
 */
package com.drareno.drareno.fragments;

import android.arch.lifecycle.ViewModelProvider;
import android.arch.lifecycle.ViewModelProviders;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.drareno.drareno.R;
import com.drareno.drareno.adapters.LiveSongsAdapter;
import com.drareno.drareno.data.downloads.DownloadsFactory;
import com.drareno.drareno.data.downloads.DownloadsProviderModel;
import com.drareno.drareno.data.favourites.FavouritesViewModel;
import com.drareno.drareno.data.player.PlayerFactory;
import com.drareno.drareno.data.player.PlayerViewModel;
import com.drareno.drareno.data.searchsongs.SearchSongsViewModel;
import com.drareno.drareno.events.SearchSongsEvent;
import com.drareno.drareno.models.Song;
import com.drareno.drareno.popups.SongOptionsPopup;
import com.drareno.drareno.support.PlayerRev;
import com.drareno.drareno.support.base.BaseFragment;
import com.drareno.drareno.utils.CollectionUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Acts as the click listener for both the song rows and the per-song options popup, so every row
 * tap and menu choice ends in one of the methods below.
 */
public class SearchSongsFragment extends BaseFragment implements LiveSongsAdapter.ClickEvents,
        SongOptionsPopup.ClickEvents {

    @BindView(R.id.rvSongs)
    RecyclerView mRvSongs;
    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.tvMessage)
    TextView mTvMessage;

    /**
     * Set in onViewCreated and released in onDestroyView; the bound view fields are only usable
     * between those two calls.
     */
    Unbinder unbinder;

    private DownloadsProviderModel mDownloadsViewModel;
    private PlayerViewModel mPlayerViewModel;
    private SearchSongsViewModel mSearchSongsViewModel;
    private FavouritesViewModel mFavouritesViewModel;

    /**
     * Created with the fragment itself as the row click handler, so it exists before any view does
     * and is attached again by setupViews if the view is recreated.
     */
    private final LiveSongsAdapter mSongsAdapter = new LiveSongsAdapter(this);
    private final SongOptionsPopup mSongOptionsPopup = new SongOptionsPopup(this);

    @NonNull
    public static Fragment newInstance() {
        return new SearchSongsFragment();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);
        initModels();
        setupViews();
    }

    private void initModels() {
        // The search and favourites models are scoped to this fragment through the default
        // provider, while the downloads and player models come from their own factories.
        final ViewModelProvider provider = ViewModelProviders.of(this);
        mSearchSongsViewModel = provider.get(SearchSongsViewModel.class);
        mFavouritesViewModel = provider.get(FavouritesViewModel.class);
        mDownloadsViewModel = DownloadsFactory.getViewModel(this);
        mPlayerViewModel = PlayerFactory.getViewModel(this);
    }

    @Override
    protected void setupViews() {
        mRvSongs.setAdapter(mSongsAdapter);
        mRefreshLayout.setColorSchemeColors(Color.BLUE);
        // Observed with the fragment as lifecycle owner. An empty or null list shows the message,
        // which reads as a network error when offline and as no records found otherwise; any
        // non-empty list hides it.
        mSearchSongsViewModel.getLiveData().observe(this, songs -> {
            mSongsAdapter.submitList(songs);
            mTvMessage.setText(isOnline() ? R.string.no_records_found : R.string.network_error);
            if (CollectionUtils.isEmpty(songs)) mTvMessage.setVisibility(View.VISIBLE);
            else mTvMessage.setVisibility(View.GONE);
        });
        mSearchSongsViewModel.getNetworkRequest().observe(this, networkRequest -> {
            // The spinner is cleared on every update and turned back on only while the first page
            // is loading, so loads of later pages never show the pull-to-refresh indicator;
            // setLastRow tells the adapter whether the last page has been reached.
            mRefreshLayout.setRefreshing(false);
            if (networkRequest != null) {
                mSongsAdapter.setLastRow(networkRequest.isLastRow());
                if (networkRequest.isFirstPage())
                    mRefreshLayout.setRefreshing(networkRequest.isLoading());
            }
        });
        // Starts the initial load after both observers are attached, so its results reach the
        // adapter and spinner.
        mSearchSongsViewModel.getAllData();
        mRefreshLayout.setOnRefreshListener(mSearchSongsViewModel::refreshData);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Because registration lasts only from onResume to onPause, search events posted while the
        // fragment is paused are not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Subscribe
    public void filter(@NonNull SearchSongsEvent searchSongsEvent) {
        // Each event asks for results matching its keyword; they arrive through the LiveData
        // observed in setupViews.
        mSearchSongsViewModel.getDataForKeyword(searchSongsEvent.mKeyword);
    }

    @Override
    public void onOptionsClick(@NonNull Song song, @NonNull View view) {
        mSongOptionsPopup.showFor(song, view);
    }

    @Override
    public void onSongClick(@NonNull Song song) {
        // The whole currently loaded list is passed along with the tapped song, and then the host
        // activity is closed.
        mPlayerViewModel.playSong(song, mSongsAdapter.getCurrentLoadedList());
        getActivity().finish();
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.fragment_songs;
    }

    @Override
    public void addToDownloads(@NonNull Song song) {
        // Tries to show an interstitial ad and loads one only when none could be shown; the
        // download is queued in either case.
        if (!PlayerRev.showInterstitialAd())
            PlayerRev.loadInterstitialAd(getActivity());

        mDownloadsViewModel.addDownload(song);
        displayToast(R.string.added_to_downloads);
    }

    @Override
    public void removeFromDownloads(@NonNull Song song) {
        // The removal, dismissal and toast all run inside the callback given to showYesNoAlert
        // rather than at the moment of the tap.
        showYesNoAlert(R.string.cnfrm_delete_song, di -> {
            mDownloadsViewModel.removeDownload(song);
            di.dismiss();
            displayToast(R.string.removed_from_downloads);
        });
    }

    @Override
    public void cancelDownload(@NonNull Song song) {
        // Follows the same deferred pattern as removeFromDownloads, with the cancel confirmation
        // text.
        showYesNoAlert(R.string.cnfrm_cancel_download, di -> {
            mDownloadsViewModel.cancelDownload(song);
            di.dismiss();
            displayToast(R.string.download_canceled);
        });
    }

    @Override
    public void addToFavourites(@NonNull Song song) {
        mFavouritesViewModel.addFavourite(song);
        displayToast(R.string.added_to_favourites);
    }

    @Override
    public void removeFromFavourites(@NonNull Song song) {
        mFavouritesViewModel.removeFavourite(song);
        displayToast(R.string.removed_from_favourites);
    }

    @Override
    public void addToPlayList(@NonNull Song song) {
        mFavouritesViewModel.addToPlayList(song);
        displayToast(R.string.added_to_playlist);
    }

    @Override
    public void removeFromPlayList(@NonNull Song song) {
        // Playlist removal goes through a confirmation, while adding to favourites or the playlist
        // acts at once.
        showYesNoAlert(R.string.cnfrm_remove_playlist, di -> {
            mFavouritesViewModel.removeFromPlayList(song);
            di.dismiss();
            displayToast(R.string.removed_from_playlist);
        });
    }
}

/*
 * Lists the songs of one artist, passed in as a serialized Artist argument, and lets the user play
 * them or manage downloads, favourites and the playlist through an options popup. newInstance
 * stores the artist, and setupViews reads it back to ask SongsViewModel for that artist's
 * LiveData. Observers are tied to the view lifecycle, so they stop when the view is destroyed and
 * are added again with the next view. Popup actions go to the downloads or favourites view model,
 * with deletes, cancels and playlist removals first confirmed by a yes/no alert.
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
import com.drareno.drareno.data.songs.SongsViewModel;
import com.drareno.drareno.models.Artist;
import com.drareno.drareno.models.Song;
import com.drareno.drareno.popups.SongOptionsPopup;
import com.drareno.drareno.support.PlayerRev;
import com.drareno.drareno.support.base.BaseFragment;
import com.drareno.drareno.utils.CollectionUtils;

public class SongsFragment extends BaseFragment implements LiveSongsAdapter.ClickEvents, SongOptionsPopup.ClickEvents {
    /**
     * Bundle key under which newInstance stores the artist and setupViews reads it back; both
     * sides must use this same constant.
     */
    private static final String ARTIST_OBJ = "artist_obj";

    @BindView(R.id.rvSongs)
    RecyclerView mRvSongs;
    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.tvMessage)
    TextView mTvMessage;

    Unbinder unbinder;

    private DownloadsProviderModel mDownloadsViewModel;
    private PlayerViewModel mPlayerViewModel;
    private SongsViewModel mSongsViewModel;
    private FavouritesViewModel mFavouritesViewModel;

    private final LiveSongsAdapter mLiveSongsAdapter = new LiveSongsAdapter(this);
    private final SongOptionsPopup mSongOptionsPopup = new SongOptionsPopup(this);

    @NonNull
    public static Fragment newInstance(@NonNull Artist artist) {
        final Fragment fragment = new SongsFragment();
        final Bundle bundle = new Bundle();
        bundle.putSerializable(ARTIST_OBJ, artist);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are bound before initModels and setupViews because setupViews touches the bound
        // fields straight away.
        unbinder = ButterKnife.bind(this, view);
        initModels();
        setupViews();
    }

    private void initModels() {
        // The songs and favourites models are scoped to this fragment through the default
        // provider; the downloads and player models come from their own factories.
        final ViewModelProvider provider = ViewModelProviders.of(this);
        mSongsViewModel = provider.get(SongsViewModel.class);
        mFavouritesViewModel = provider.get(FavouritesViewModel.class);
        mDownloadsViewModel = DownloadsFactory.getViewModel(this);
        mPlayerViewModel = PlayerFactory.getViewModel(this);
    }

    @Override
    protected void setupViews() {
        mRvSongs.setAdapter(mLiveSongsAdapter);
        mRefreshLayout.setColorSchemeColors(Color.BLUE);
        // Shows the spinner before any data arrives; the first network request update clears it
        // unless the first page is still loading.
        mRefreshLayout.setRefreshing(true);
        // The cast assumes the argument under ARTIST_OBJ holds an Artist, as written by
        // newInstance.
        final Artist artist = (Artist) getArgs().getSerializable(ARTIST_OBJ);
        // An empty or null list shows the message, worded as a network error when offline and as
        // no records found otherwise; a non-empty list hides it.
        mSongsViewModel.getLiveData(artist).observe(getViewLifecycleOwner(), songs -> {
            mLiveSongsAdapter.submitList(songs);
            mTvMessage.setText(isOnline() ? R.string.no_records_found : R.string.network_error);
            if (CollectionUtils.isEmpty(songs)) mTvMessage.setVisibility(View.VISIBLE);
            else mTvMessage.setVisibility(View.GONE);
        });
        mSongsViewModel.getNetworkRequest().observe(getViewLifecycleOwner(), networkRequest -> {
            // Clears the spinner on every update and re-enables it only while the first page
            // loads; setLastRow tells the adapter whether more pages remain.
            mRefreshLayout.setRefreshing(false);
            if (networkRequest != null) {
                mLiveSongsAdapter.setLastRow(networkRequest.isLastRow());
                if (networkRequest.isFirstPage())
                    mRefreshLayout.setRefreshing(networkRequest.isLoading());
            }
        });
        // A pull gesture calls refreshData on the view model, and its results come back through
        // the two observers above.
        mRefreshLayout.setOnRefreshListener(mSongsViewModel::refreshData);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the bound views when the view goes away; the fragment, its adapter and its
        // popup outlive them.
        unbinder.unbind();
    }

    @Override
    public void onOptionsClick(@NonNull Song song, @NonNull View view) {
        mSongOptionsPopup.showFor(song, view);
    }

    @Override
    public void onSongClick(@NonNull Song song) {
        // Starts playback with the tapped song and the whole loaded list as context, leaving this
        // screen open.
        mPlayerViewModel.playSong(song, mLiveSongsAdapter.getCurrentLoadedList());
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.fragment_songs;
    }

    @Override
    public void addToDownloads(@NonNull Song song) {
        // Tries to show an interstitial ad and loads one only when none could be shown; the
        // download is added either way.
        if (!PlayerRev.showInterstitialAd())
            PlayerRev.loadInterstitialAd(getActivity());

        mDownloadsViewModel.addDownload(song);
        displayToast(R.string.added_to_downloads);
    }

    @Override
    public void removeFromDownloads(@NonNull Song song) {
        // The removal, dismissal and toast run inside the callback handed to showYesNoAlert rather
        // than immediately on the tap.
        showYesNoAlert(R.string.cnfrm_delete_song, di -> {
            mDownloadsViewModel.removeDownload(song);
            di.dismiss();
            displayToast(R.string.removed_from_downloads);
        });
    }

    @Override
    public void cancelDownload(@NonNull Song song) {
        // Follows the same deferred pattern as removeFromDownloads, using the cancel confirmation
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
        // Playlist removal is confirmed first, whereas adding to favourites or the playlist takes
        // effect at once.
        showYesNoAlert(R.string.cnfrm_remove_playlist, di -> {
            mFavouritesViewModel.removeFromPlayList(song);
            di.dismiss();
            displayToast(R.string.removed_from_playlist);
        });
    }
}

/*
 * Lists songs for one Artist that arrives serialized in the fragment arguments. setupViews passes
 * that artist to LiveSongsViewModel and observes two streams: the song list, which is fed to the
 * adapter and drives an empty-state message, and the network request state, which drives the
 * pull-to-refresh spinner and the adapter's last-row flag. Swiping down asks the view model to
 * refresh. Song taps and option popups go to the player, downloads and favourites models. Adding a
 * download first shows an interstitial ad, or loads one.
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
import com.drareno.drareno.data.songs.LiveSongsViewModel;
import com.drareno.drareno.models.Artist;
import com.drareno.drareno.models.NetworkRequest;
import com.drareno.drareno.models.Song;
import com.drareno.drareno.popups.SongOptionsPopup;
import com.drareno.drareno.support.PlayerRev;
import com.drareno.drareno.support.base.BaseFragment;
import com.drareno.drareno.utils.CollectionUtils;

public class LiveSongsFragment extends BaseFragment
        implements LiveSongsAdapter.ClickEvents, SongOptionsPopup.ClickEvents {

    /**
     * Bundle key for the serialized Artist; newInstance writes it and setupViews reads it.
     */
    private static final String ARTIST_OBJ = "artist_obj";

    @BindView(R.id.rvSongs)
    RecyclerView mRvSongs;
    @BindView(R.id.refreshLayout)
    SwipeRefreshLayout mRefreshLayout;
    @BindView(R.id.tvMessage)
    TextView mTvMessage;

    Unbinder unbinder;
    private LiveSongsViewModel mLiveSongsViewModel;
    private FavouritesViewModel mFavouritesViewModel;
    private DownloadsProviderModel mDownloadsViewModel;
    private PlayerViewModel mPlayerViewModel;
    private final LiveSongsAdapter mLiveSongsAdapter = new LiveSongsAdapter(this);
    private final SongOptionsPopup mSongOptionsPopup = new SongOptionsPopup(this);

    @NonNull
    public static Fragment newInstance(@NonNull Artist artist) {
        Fragment fragment = new LiveSongsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARTIST_OBJ, artist);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.fragment_songs;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);

        initModels();
        setupViews();
    }

    private void initModels() {
        // One provider scoped to this fragment supplies both the songs and favourites view models.
        ViewModelProvider provider = ViewModelProviders.of(this);
        mLiveSongsViewModel = provider.get(LiveSongsViewModel.class);
        mFavouritesViewModel = provider.get(FavouritesViewModel.class);
        mDownloadsViewModel = DownloadsFactory.getViewModel(this);
        mPlayerViewModel = PlayerFactory.getViewModel(this);
    }

    @Override
    protected void setupViews() {
        mRvSongs.setAdapter(mLiveSongsAdapter);

        mRefreshLayout.setColorSchemeColors(Color.BLUE);
        // The spinner starts on before any data arrives and stays on until the first
        // network-request emission turns it off.
        mRefreshLayout.setRefreshing(true);

        // This fragment must be created through newInstance, or the artist read here is null when
        // passed to the view model.
        Artist artist = (Artist) getArgs().getSerializable(ARTIST_OBJ);

        mLiveSongsViewModel.getLiveData(artist).observe(this, songs -> {
            // submitList hands the new list to the adapter, replacing the one it held.
            mLiveSongsAdapter.submitList(songs);

            // The text is chosen on every emission, even when it stays hidden; an empty list while
            // online shows no_records_found, and an empty list while offline shows network_error.
            mTvMessage.setText(isOnline() ? R.string.no_records_found : R.string.network_error);

            if (CollectionUtils.isEmpty(songs)) {
                mTvMessage.setVisibility(View.VISIBLE);
            } else {
                mTvMessage.setVisibility(View.GONE);
            }
        });

        // The spinner is always cleared first. Only a first-page request can turn it back on, to
        // that request's loading state, so loading later pages never shows the pull spinner.
        mLiveSongsViewModel.getNetworkRequest().observe(this, (NetworkRequest networkRequest) -> {
            mRefreshLayout.setRefreshing(false);
            if (networkRequest != null) {
                // Each non-null request state passes its last-row flag on to the adapter.
                mLiveSongsAdapter.setLastRow(networkRequest.isLastRow());
                if (networkRequest.isFirstPage()) {
                    mRefreshLayout.setRefreshing(networkRequest.isLoading());
                }
            }
        });

        mRefreshLayout.setOnRefreshListener(() -> {
            // A swipe only asks the view model to refresh; the spinner then follows the
            // network-request stream above.
            mLiveSongsViewModel.refreshData();
        });

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    /* LiveSongsAdapter.ClickEvents */
    @Override
    public void onOptionsClick(@NonNull Song song, @NonNull View anchor) {
        mSongOptionsPopup.showFor(song, anchor);
    }

    @Override
    public void onSongClick(@NonNull Song song) {
        // Whatever list the adapter currently holds becomes the play queue.
        mPlayerViewModel.playSong(song, mLiveSongsAdapter.getCurrentLoadedList());
    }


    @Override
    public void addToDownloads(@NonNull Song song) {
        // Of this fragment's actions, only adding a download touches the interstitial; when
        // showInterstitialAd returns false, one is loaded for the host activity.
        if (!PlayerRev.showInterstitialAd()) {
            PlayerRev.loadInterstitialAd(getActivity());
        }
        mDownloadsViewModel.addDownload(song);
        displayToast(R.string.added_to_downloads);
    }

    @Override
    public void removeFromDownloads(@NonNull Song song) {
        // Deletion waits for confirmation; the callback removes the song, dismisses the dialog and
        // then shows the toast.
        showYesNoAlert(R.string.cnfrm_delete_song, dialog -> {

            mDownloadsViewModel.removeDownload(song);
            dialog.dismiss();
            displayToast(R.string.removed_from_downloads);
        });
    }

    @Override
    public void cancelDownload(@NonNull Song song) {

        // Cancel is confirmed the same way before the downloads model is called.
        showYesNoAlert(R.string.cnfrm_cancel_download, dialog -> {

            mDownloadsViewModel.cancelDownload(song);
            dialog.dismiss();
            displayToast(R.string.download_canceled);
        });
    }


    @Override
    public void addToFavourites(@NonNull Song song) {
        // Favourite and playlist additions apply at once with only a toast; playlist removal below
        // is confirmed first.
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
        showYesNoAlert(R.string.cnfrm_remove_playlist, dialog -> {

            mFavouritesViewModel.removeFromPlayList(song);
            dialog.dismiss();
            displayToast(R.string.removed_from_playlist);
        });
    }


}

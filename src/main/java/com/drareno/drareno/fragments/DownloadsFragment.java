/*
 * Shows two collapsible song lists: finished downloads and downloads in progress. Each list is a
 * RecyclerView inside an ExpandableLayout that its ToggleButton opens and closes. onViewCreated
 * binds the views, then runs initModels before setupViews, because setupViews observes the
 * downloads model's two LiveData streams. Each emission replaces one adapter's data and relabels
 * its toggle with the new item count. Row taps, option popups and the in-progress adapter's pause
 * and resume call back into this fragment, which passes each action to the downloads, favourites
 * or player view model and asks for confirmation before destructive ones.
 */
package com.drareno.drareno.fragments;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.ToggleButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.drareno.drareno.R;
import com.drareno.drareno.adapters.DownloadingSongsAdapter;
import com.drareno.drareno.adapters.SongsAdapter;
import com.drareno.drareno.data.downloads.DownloadsFactory;
import com.drareno.drareno.data.downloads.DownloadsProviderModel;
import com.drareno.drareno.data.favourites.FavouritesViewModel;
import com.drareno.drareno.data.player.PlayerFactory;
import com.drareno.drareno.data.player.PlayerViewModel;
import com.drareno.drareno.models.Song;
import com.drareno.drareno.popups.SongOptionsPopup;
import com.drareno.drareno.support.PlayerRev;
import com.drareno.drareno.support.base.BaseFragment;
import com.drareno.drareno.utils.ViewUtils;

import net.cachapa.expandablelayout.ExpandableLayout;

public class DownloadsFragment extends BaseFragment
        implements SongsAdapter.ClickEvents, SongOptionsPopup.ClickEvents, DownloadingSongsAdapter.ClickEvents {

    @BindView(R.id.tbDownloaded)
    ToggleButton mTbDownloaded;
    @BindView(R.id.elDownloaded)
    ExpandableLayout mElDownloaded;
    @BindView(R.id.tbDownloading)
    ToggleButton mTbDownloading;
    @BindView(R.id.elDownloading)
    ExpandableLayout mElDownloading;
    @BindView(R.id.rvDownloaded)
    RecyclerView mRvDownloaded;
    @BindView(R.id.rvDownloading)
    RecyclerView mRvDownloading;

    /**
     * Assigned in onViewCreated and released in onDestroyView, so it holds the bindings only while
     * the view exists.
     */
    Unbinder unbinder;
    private FavouritesViewModel mFavouritesViewModel;
    private DownloadsProviderModel mDownloadsViewModel;
    private PlayerViewModel mPlayerViewModel;
    /**
     * The adapters and popup are created once per fragment instance, not per view; setupViews
     * attaches them to whichever RecyclerViews are currently bound.
     */
    private final SongsAdapter mDownloadedAdapter = new SongsAdapter(this);
    private final DownloadingSongsAdapter mDownloadingAdapter = new DownloadingSongsAdapter(this);
    private final SongOptionsPopup mSongOptionsPopup = new SongOptionsPopup(this);

    @NonNull
    public static Fragment newInstance() {
        return new DownloadsFragment();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);

        initModels();
        setupViews();

        // When showInterstitialAd returns false, a new interstitial is loaded against the host
        // activity instead.
        if (!PlayerRev.showInterstitialAd()) {
            PlayerRev.loadInterstitialAd(getActivity());
        }
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.fragment_downloads;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void initModels() {
        mFavouritesViewModel = ViewModelProviders.of(this).get(FavouritesViewModel.class);
        mDownloadsViewModel = DownloadsFactory.getViewModel(this);
        mPlayerViewModel = PlayerFactory.getViewModel(this);
    }

    @Override
    protected void setupViews() {
        // The checked state maps directly to the expanded state, so each toggle alone decides
        // whether its list is visible.
        mTbDownloading.setOnCheckedChangeListener((buttonView, isChecked) -> mElDownloading.setExpanded(isChecked));
        mTbDownloaded.setOnCheckedChangeListener((buttonView, isChecked) -> mElDownloaded.setExpanded(isChecked));

        mRvDownloaded.setAdapter(mDownloadedAdapter);
        // After the adapters are attached, change animations are turned off on both lists'
        // DefaultItemAnimator, so rows updated in place are redrawn without a cross-fade; the
        // casts require the default animator to still be installed.
        mRvDownloading.setAdapter(mDownloadingAdapter);
        ((DefaultItemAnimator) mRvDownloading.getItemAnimator()).setSupportsChangeAnimations(false);
        ((DefaultItemAnimator) mRvDownloaded.getItemAnimator()).setSupportsChangeAnimations(false);


        // The adapter is updated before the label is built, so the count read back is the one for
        // this emission; for example, three downloaded songs give the label for tb_downloaded with
        // 3.
        mDownloadsViewModel.getDownloadData().observe(this, songs -> {
            mDownloadedAdapter.updateData(songs);
            ViewUtils.setToggleBtnText(mTbDownloaded, R.string.tb_downloaded, mDownloadedAdapter.getItemCount());
        });

        mDownloadsViewModel.getDownloadingData().observe(this, songs -> {
            mDownloadingAdapter.updateData(songs);
            ViewUtils.setToggleBtnText(mTbDownloading, R.string.tb_downloading, mDownloadingAdapter.getItemCount());
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    @Override
    public void onOptionsClick(@NonNull Song song, @NonNull View anchor) {
        mSongOptionsPopup.showFor(song, anchor);
    }

    @Override
    public void onSongClick(@NonNull Song song) {
        // Playback gets the whole downloaded list as its queue, so the tapped song is played among
        // its neighbours.
        mPlayerViewModel.playSong(song, mDownloadedAdapter.getCurrentLoadedList());
    }

    @Override
    public void addToDownloads(@NonNull Song song) {
        mDownloadsViewModel.addDownload(song);
        displayToast(R.string.added_to_downloads);
    }

    @Override
    public void removeFromDownloads(@NonNull Song song) {
        // Nothing is removed unless the user confirms; the callback removes the song, closes the
        // dialog itself and then shows the toast.
        showYesNoAlert(R.string.cnfrm_delete_song, dialog -> {

            mDownloadsViewModel.removeDownload(song);
            dialog.dismiss();
            displayToast(R.string.removed_from_downloads);
        });
    }

    @Override
    public void cancelDownload(@NonNull Song song) {

        // Cancelling also waits for confirmation, in the same order: act, dismiss, toast.
        showYesNoAlert(R.string.cnfrm_cancel_download, dialog -> {

            mDownloadsViewModel.cancelDownload(song);
            dialog.dismiss();
            displayToast(R.string.download_canceled);
        });
    }

    @Override
    public void resumeDownload(@NonNull Song song) {
        // Resume and pause come from the in-progress adapter and run at once, with no dialog and
        // no toast.
        mDownloadsViewModel.resumeDownload(song);
    }

    @Override
    public void pauseDownload(@NonNull Song song) {
        mDownloadsViewModel.pauseDownload(song);
    }

    @Override
    public void addToFavourites(@NonNull Song song) {
        // Unlike the removal and cancel actions, favourite and playlist additions apply
        // immediately and only confirm with a toast.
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
        // Removing from the playlist is the only favourites-model action that asks for
        // confirmation first.
        showYesNoAlert(R.string.cnfrm_remove_playlist, dialog -> {

            mFavouritesViewModel.removeFromPlayList(song);
            dialog.dismiss();
            displayToast(R.string.removed_from_playlist);
        });
    }

}

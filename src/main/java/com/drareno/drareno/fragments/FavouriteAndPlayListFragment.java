/*
 * Shows a single song list that is either the favourites or the playlist. newInstance puts the
 * list type into the arguments, and setupViews reads it back to observe one of the favourites
 * model's two LiveData streams. The observer is tied to the view's lifecycle. Each emission
 * replaces the adapter data and shows the message view only when the list is empty. Taps play the
 * tapped song within the shown list, and option popups route download, favourite and playlist
 * actions to their view models.
 */
package com.drareno.drareno.fragments;

import android.arch.lifecycle.ViewModelProviders;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.drareno.drareno.R;
import com.drareno.drareno.adapters.SongsAdapter;
import com.drareno.drareno.data.downloads.DownloadsFactory;
import com.drareno.drareno.data.downloads.DownloadsProviderModel;
import com.drareno.drareno.data.favourites.FavouritesViewModel;
import com.drareno.drareno.data.player.PlayerFactory;
import com.drareno.drareno.data.player.PlayerViewModel;
import com.drareno.drareno.models.Song;
import com.drareno.drareno.popups.SongOptionsPopup;
import com.drareno.drareno.support.base.BaseFragment;
import com.drareno.drareno.utils.CollectionUtils;

public class FavouriteAndPlayListFragment extends BaseFragment
        implements SongsAdapter.ClickEvents, SongOptionsPopup.ClickEvents {

    /**
     * Bundle key under which newInstance stores the list type and setupViews reads it.
     */
    private static final String TYPE = "type";
    /**
     * Also the fallback when the arguments carry no type.
     */
    public static final int TYPE_FAVOURITES = 0;
    public static final int TYPE_PLAYLIST = 1;

    @BindView(R.id.rvFavouriteSongs)
    RecyclerView mRvFavouriteSongs;
    @BindView(R.id.tvMessage)
    TextView mTvMessage;

    Unbinder unbinder;
    private FavouritesViewModel mFavouritesViewModel;
    private PlayerViewModel mPlayerViewModel;

    private DownloadsProviderModel mDownloadsViewModel;
    private final SongsAdapter mAdapter = new SongsAdapter(this);
    private final SongOptionsPopup mSongOptionsPopup = new SongOptionsPopup(this);

    @NonNull
    public static Fragment newInstance(int type) {
        // For example, newInstance(TYPE_PLAYLIST) stores 1 under "type", and setupViews later
        // turns that into the playlist stream.
        Fragment fragment = new FavouriteAndPlayListFragment();
        Bundle args = new Bundle();
        args.putInt(TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getRootLayoutId() {
        return R.layout.fragment_favourites;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        unbinder = ButterKnife.bind(this, view);

        initModels();
        setupViews();
    }

    private void initModels() {
        mFavouritesViewModel = ViewModelProviders.of(this).get(FavouritesViewModel.class);
        mDownloadsViewModel = DownloadsFactory.getViewModel(this);
        mPlayerViewModel = PlayerFactory.getViewModel(this);
    }

    @Override
    protected void setupViews() {
        mRvFavouriteSongs.setAdapter(mAdapter);
        ((DefaultItemAnimator) mRvFavouriteSongs.getItemAnimator()).setSupportsChangeAnimations(false);

        // Only 0 selects favourites; any other value, including an unknown one such as 2, falls
        // through to the playlist branch.
        if (getArgs().getInt(TYPE, TYPE_FAVOURITES) == TYPE_FAVOURITES) {
            // Observing with getViewLifecycleOwner removes the observer when the view is
            // destroyed, so updates never reach unbound views and a recreated view does not stack
            // observers.
            mFavouritesViewModel.getFavouritesData().observe(getViewLifecycleOwner(), songs -> {
                mAdapter.updateData(songs);
                // The message view doubles as the empty state; it is hidden again as soon as a
                // non-empty list arrives.
                if (CollectionUtils.isEmpty(songs)) {
                    mTvMessage.setVisibility(View.VISIBLE);
                } else {
                    mTvMessage.setVisibility(View.GONE);
                }
            });
        } else {
            // Same handling as the favourites branch, but fed from the playlist stream.
            mFavouritesViewModel.getPlayListData().observe(getViewLifecycleOwner(), songs -> {
                mAdapter.updateData(songs);
                if (CollectionUtils.isEmpty(songs)) {
                    mTvMessage.setVisibility(View.VISIBLE);
                } else {
                    mTvMessage.setVisibility(View.GONE);
                }
            });

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }


    /* SongsAdapter.ClickEvents */
    @Override
    public void onOptionsClick(@NonNull Song song, @NonNull View anchor) {
        mSongOptionsPopup.showFor(song, anchor);
    }

    @Override
    public void onSongClick(@NonNull Song song) {
        // The adapter's current list becomes the play queue, so playback order follows whichever
        // list this fragment shows.
        mPlayerViewModel.playSong(song, mAdapter.getCurrentLoadedList());
    }


    @Override
    public void addToDownloads(@NonNull Song song) {
        mDownloadsViewModel.addDownload(song);
        displayToast(R.string.added_to_downloads);
    }

    @Override
    public void removeFromDownloads(@NonNull Song song) {
        // Deleting a download waits for the user's yes; the callback removes the song, dismisses
        // the dialog, then shows the toast.
        showYesNoAlert(R.string.cnfrm_delete_song, dialog -> {

            mDownloadsViewModel.removeDownload(song);
            dialog.dismiss();
            displayToast(R.string.removed_from_downloads);
        });
    }

    @Override
    public void cancelDownload(@NonNull Song song) {

        // Cancelling a download is confirmed the same way.
        showYesNoAlert(R.string.cnfrm_cancel_download, dialog -> {

            mDownloadsViewModel.cancelDownload(song);
            dialog.dismiss();
            displayToast(R.string.download_canceled);
        });
    }


    @Override
    public void addToFavourites(@NonNull Song song) {
        // Adding applies immediately; the observed stream then refreshes the list.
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
        // Playlist removal needs confirmation, unlike removing a favourite.
        showYesNoAlert(R.string.cnfrm_remove_playlist, dialog -> {

            mFavouritesViewModel.removeFromPlayList(song);
            dialog.dismiss();
            displayToast(R.string.removed_from_playlist);
        });
    }
}

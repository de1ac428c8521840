/*
 * Runs the music player screen. It binds the views, watches the player view model's live data to
 * show the current song, play state, times and progress, and sends user actions back to the view
 * model or to the app's song box. The album art carousel mirrors the play queue, and a swipe that
 * settles on another item counts as a next or previous click; mIsSwipeToNextAllowed and
 * mIsRvAlbumArtIdle keep scrolls started by code from counting as swipes. Collapse and expand swap
 * two constraint sets on the root layout with an animated transition. A broadcast receiver sets up
 * the bar visualizer, is registered in onResume and unregistered in onPause, and a banner ad is
 * put into mLlAdView each time the view is created.
 */
package com.drareno.drareno.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.transition.ChangeBounds;
import android.support.transition.TransitionManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.azoft.carousellayoutmanager.CarouselZoomPostLayoutListener;
import com.azoft.carousellayoutmanager.CenterScrollListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chibde.visualizer.BarVisualizer;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.drareno.drareno.Appli;
import com.drareno.drareno.R;
import com.drareno.drareno.activities.MainActivity;
import com.drareno.drareno.adapters.AlbumArtAdapter;
import com.drareno.drareno.constants.Constants;
import com.drareno.drareno.data.downloads.DownloadsFactory;
import com.drareno.drareno.data.downloads.DownloadsViewModel;
import com.drareno.drareno.data.player.PlayerFactory;
import com.drareno.drareno.data.player.PlayerViewModel;
import com.drareno.drareno.dialogs.DownloadLimitDialog;
import com.drareno.drareno.interfaces.PlayerInteraction;
import com.drareno.drareno.models.PlayerQue;
import com.drareno.drareno.models.Song;
import com.drareno.drareno.support.PlayerRev;
import com.drareno.drareno.support.base.BaseFragment;
import com.drareno.drareno.utils.StringUtils;
import com.tonyodev.fetch2.Status;

import io.feeeei.circleseekbar.CircleSeekBar;

import java.util.Collections;

/**
 * Player fragment that also acts as a PlayerInteraction through collapse, expand and
 * getCurrentTitle.
 */
public class PlayerFragment extends BaseFragment implements PlayerInteraction {

    /**
     * Constraints for the expanded state; setupViews reads them from the expanded layout resource,
     * and this view never inflates that layout.
     */
    private final ConstraintSet mCsExpand = new ConstraintSet();
    /**
     * Constraints copied from the collapsed layout as inflated, before any expand changes it, so
     * collapse can restore it exactly.
     */
    private final ConstraintSet mCsCollapse = new ConstraintSet();
    /**
     * A single transition that collapse and expand share; each resets its duration before use.
     */
    private final ChangeBounds mChangeBounds = new ChangeBounds();
    /**
     * Feeds the carousel. Its loaded list is also used to find the current song's index when
     * scrolling and when telling swipes apart.
     */
    private final AlbumArtAdapter mAlbumArtAdapter = new AlbumArtAdapter();
    @BindView(R.id.rvAlbumArt)
    RecyclerView mRvAlbumArt;
    @BindView(R.id.ivBlurredAlbumArtBg)
    ImageView mIvBlurredAlbumArtBg;
    @BindView(R.id.clPlayerRoot)
    ConstraintLayout mClPlayerRoot;
    @BindView(R.id.ibtAddToPlayList)
    ImageButton mIbtAddToPlayList;
    @BindView(R.id.ivAlbumArt)
    ImageView mIvAlbumArt;
    @BindView(R.id.tvTotal)
    TextView mTvTotal;
    @BindView(R.id.tvElapsed)
    TextView mTvElapsed;
    @BindView(R.id.pbLoadingSong)
    ProgressBar mPbLoadingSong;
    @BindView(R.id.tvSongTitle)
    TextView mTvSongTitle;
    @BindView(R.id.tvArtistName)
    TextView mTvArtistName;
    @BindView(R.id.ibtFavourite)
    ImageButton mIbtFavourite;
    @BindView(R.id.ibtDownload)
    ImageButton mIbtDownload;
    @BindView(R.id.ibtPrev)
    ImageButton mIbtPrev;
    @BindView(R.id.ibtPlayPause)
    ImageButton mIbtPlayPause;
    @BindView(R.id.ibtNext)
    ImageButton mIbtNext;
    @BindView(R.id.ibtRate)
    ImageButton mIbtRate;
    @BindView(R.id.ibtVolume)
    ImageButton mIbtVolume;
    @BindView(R.id.visualizer)
    BarVisualizer visualizer;
    @BindView(R.id.circleSeekBar)
    CircleSeekBar mCircleSeekbar;
    @BindView(R.id.seekbar)
    SeekBar mSeekbar;
    @BindView(R.id.llAdView)
    LinearLayout mLlAdView;
    /**
     * Makes collapse and expand no-ops when the player is already in the asked-for state.
     */
    private boolean isExpanded = false;
    /**
     * Remembers whether the loading spinner should show. Applying a constraint set also applies
     * the visibility stored in it, so collapse and expand set the spinner again from this flag.
     */
    private boolean isProgressVisible = false;
    /**
     * True while the user drags a seek bar. Progress updates from the view model are ignored
     * during a drag so the thumb does not jump back under the finger.
     */
    private boolean isSeekingManually = false;
    /**
     * Starts false and becomes true only 786 ms after a next or previous click or a playlist
     * update. While it is false, a scroll that settles does not change the song.
     */
    private boolean mIsSwipeToNextAllowed = false;
    /**
     * Follows the carousel's scroll state. Current-song updates scroll the carousel only while it
     * is idle, so they do not break into a swipe the user is making.
     */
    private boolean mIsRvAlbumArtIdle = true;
    private boolean isSetupDone = false;
    private PlayerViewModel mPlayerViewModel;
    /**
     * The last non-null song from the view model; null until the first one arrives. Button
     * handlers skip all work on the song while it is null.
     */
    @Nullable
    private Song mCurrentSong;
    Unbinder unbinder;
    //Ads
    private AdView mBannerAdView;
    private DownloadsViewModel mDownloadsViewModel;

    public static PlayerFragment newInstance() {
        return new PlayerFragment();
    }

    /**
     * Only the first broadcast for a view configures the visualizer. isSetupDone is reset only
     * when the view goes, so session ids in later broadcasts are ignored.
     */
    private BroadcastReceiver playerWaveReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (!isSetupDone) {
                int mediaSessionId = intent.getIntExtra("media_player_session_id", 0);
                setupVisualizer(mediaSessionId);
                isSetupDone = true;
            }

        }
    };

    @Override
    protected int getRootLayoutId() {
        // The view starts collapsed. The expanded layout is used only as a source of constraints
        // for mCsExpand.
        return R.layout.fragment_player_collapsed_state;
    }

    @Override
    public void onViewCreated(@NonNull View root, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(root, savedInstanceState);
        // The order matters. Views must be bound and both view models created before setupViews
        // attaches its listeners and observers, and the banner needs mLlAdView to be bound.
        unbinder = ButterKnife.bind(this, root);
        initModels();
        setupViews();
        setupAdmobBanner();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // This menu shows only while expanded, because expand and collapse switch
        // setHasOptionsMenu on and off.
        inflater.inflate(R.menu.player_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // No item is handled here; every selection goes to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Must run before setupViews, because its listeners and observers use both view models.
     */
    private void initModels() {
        mPlayerViewModel = PlayerFactory.getViewModel(this);
        mDownloadsViewModel = DownloadsFactory.getViewModel(this);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    protected void setupViews() {

        // Must be copied before any applyTo call, so the collapsed set holds the layout exactly as
        // inflated.
        mCsCollapse.clone(mClPlayerRoot);
        mCsExpand.clone(getContext(), R.layout.fragment_player_expanded_state);
        mRvAlbumArt.setAdapter(mAlbumArtAdapter);

        // Create a layout manager
        CarouselLayoutManager manager = new CarouselLayoutManager(CarouselLayoutManager.HORIZONTAL, false);
        // enable zoom effect
        manager.setPostLayoutListener(new CarouselZoomPostLayoutListener());

        mRvAlbumArt.setHasFixedSize(true);
        mRvAlbumArt.setLayoutManager(manager);

        // keep the nearest item snapped to the center
        mRvAlbumArt.addOnScrollListener(new CenterScrollListener());

        // Swipes are blocked before the next song is asked for. The carousel scroll that follows
        // the song change would otherwise settle on a new index and be read as a second swipe.
        // They are allowed again after 786 ms.
        mIbtNext.setOnClickListener((view) -> {
            mIsSwipeToNextAllowed = false;
            mPlayerViewModel.playNextSong();
            view.postDelayed(() -> mIsSwipeToNextAllowed = true, 786);
        });

        // Same guard as the next button, here around a request for the previous song.
        mIbtPrev.setOnClickListener((view) -> {
            mIsSwipeToNextAllowed = false;
            mPlayerViewModel.playPreviousSong();
            view.postDelayed(() -> mIsSwipeToNextAllowed = true, 786);
        });

        mIbtDownload.setOnClickListener((view) -> {
            onDownloadClick();
        });

        // Marks the song as in the playlist in the song box. The stored copy is updated when there
        // is one, so its other saved fields are kept; otherwise the in-memory current song is
        // stored with the flag set.
        mIbtAddToPlayList.setOnClickListener((View view) -> {
            if (mCurrentSong != null) {
                Song songFromDb = Appli.getInstance().getSongBox()
                        .get(mCurrentSong.getSongId());

                if (songFromDb != null) {
                    songFromDb.setInPlayList(true);
                    Appli.getInstance().getSongBox().put(songFromDb);
                } else {
                    mCurrentSong.setInPlayList(true);
                    Appli.getInstance().getSongBox().put(mCurrentSong);
                }

                displayToast(R.string.added_to_playlist);
            }
        });

        // isFavourite keeps the value from before the toggle, so true means the song has just been
        // removed. Example: a stored song with favourite false is saved as true, shows the "added"
        // toast and gets the filled heart icon.
        mIbtFavourite.setOnClickListener((View view) -> {
            if (mCurrentSong != null) {
                boolean isFavourite;
                Song songFromDb = Appli.getInstance().getSongBox()
                        .get(mCurrentSong.getSongId());

                if (songFromDb != null) {
                    isFavourite = songFromDb.getIsFavourite();
                    songFromDb.setFavourite(!isFavourite);
                    Appli.getInstance().getSongBox().put(songFromDb);
                } else {
                    isFavourite = mCurrentSong.getIsFavourite();
                    mCurrentSong.setFavourite(!mCurrentSong.getIsFavourite());
                    Appli.getInstance().getSongBox().put(mCurrentSong);
                }

                if (isFavourite) {
                    displayToast(R.string.removed_from_favourites);
                    mIbtFavourite.setImageResource(R.drawable.ic_favorite_border_black_24dp);
                } else {
                    displayToast(R.string.added_to_favourites);
                    mIbtFavourite.setImageResource(R.drawable.ic_favorite_black_24dp);
                }
            }
        });

        mIbtRate.setOnClickListener((View view) -> {
            DownloadLimitDialog.show(getChildFragmentManager(), R.string.msg_love_app);
        });

        mIbtVolume.setOnClickListener((view) -> {
            // getSystemService can return null, so the null check lets the click do nothing
            // instead of crashing.
            AudioManager audioManager = (AudioManager) view.getContext().getSystemService(Context.AUDIO_SERVICE);

            // only bring up the system volume panel
            if (audioManager != null) {
                audioManager.adjustStreamVolume(
                        AudioManager.STREAM_MUSIC,
                        AudioManager.ADJUST_SAME,
                        AudioManager.FLAG_SHOW_UI);
            }
        });

        // The linear bar seeks only once, when the finger lifts, using its final progress; moves
        // during the drag send nothing.
        mSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isSeekingManually = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isSeekingManually = false;
                mPlayerViewModel.seekTo(seekBar.getProgress());
            }
        });

        // The circular bar seeks on every change while the manual flag is set, so seeking follows
        // the drag. Progress the observer sets arrives only while the flag is false, so it is
        // never sent back as a seek.
        mCircleSeekbar.setOnSeekBarChangeListener((circleSeekBar, value) -> {

            if (isSeekingManually) {
                mPlayerViewModel.seekTo(value);
            }
        });

        // On a drag, the manual flag is set and the host's sliding panel is turned off, so
        // dragging the ring does not move the player. Lifting the finger turns both back.
        // Returning false leaves the touch to the seek bar itself. ACTION_DOWN changes nothing, so
        // the flag is first set on the first move.
        mCircleSeekbar.setOnTouchListener((view, motionEvent) -> {
            switch (motionEvent.getAction()) {
                case MotionEvent.ACTION_UP:
                    isSeekingManually = false;
                    togglePlayerSliding(true);
                    break;
                case MotionEvent.ACTION_MOVE:
                    isSeekingManually = true;
                    togglePlayerSliding(false);
                    break;
            }
            return false;
        });

        mPlayerViewModel.getCurrentSong().observe(this, (@Nullable Song song) -> {
            // A null value is ignored, so the last song stays on screen.
            if (song == null) return;
            mTvSongTitle.setText(song.getSongTitle());
            mTvArtistName.setText(song.getArtistName());
            Glide.with(mIvAlbumArt)
                    .load(song.getAlbumArt())
                    .apply(new RequestOptions()
                            .override(256)
                            .error(R.mipmap.ic_launcher))
                    .into(mIvAlbumArt);

            // The carousel follows the song only while it is idle. If the song is not in the
            // loaded list, any exception is caught and only printed.
            if (mIsRvAlbumArtIdle) {
                try {
                    mRvAlbumArt.scrollToPosition(mAlbumArtAdapter
                            .getCurrentLoadedList()
                            .indexOf(song));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            mCurrentSong = song;

            // The favourite icon prefers the stored copy's flag, because the button handler may
            // have changed it after this song object was sent.
            Song songFromDb = Appli.getInstance().getSongBox().get(song.getSongId());
            if (songFromDb == null) {
                if (song.getIsFavourite()) {
                    mIbtFavourite.setImageResource(R.drawable.ic_favorite_black_24dp);
                } else {
                    mIbtFavourite.setImageResource(R.drawable.ic_favorite_border_black_24dp);
                }
            } else {
                if (songFromDb.getIsFavourite()) {
                    mIbtFavourite.setImageResource(R.drawable.ic_favorite_black_24dp);
                } else {
                    mIbtFavourite.setImageResource(R.drawable.ic_favorite_border_black_24dp);
                }
            }

        });

        mPlayerViewModel.getPlayPauseLoading().observe(this, (@Nullable Byte state) -> {
            // The spinner and its flag are reset first. Each branch then sets the icon and swaps
            // the click listener, so the button always does the opposite of the current state.
            if (state == null) return;
            mPbLoadingSong.setVisibility(View.GONE);
            isProgressVisible = false;
            // 0 = loading, 2 = playing, anything else = paused/stopped
            if (state == 0) {
                mIbtPlayPause.setBackgroundResource(R.drawable.ic_pause_circle_filled_white_24dp);
                // While loading, the pause icon and pause action are shown together with the
                // spinner, so the user can cancel the start.
                mPbLoadingSong.setVisibility(View.VISIBLE);
                mIbtPlayPause.setOnClickListener((View view) -> mPlayerViewModel.pause());

                isProgressVisible = true;
            } else if (state == 2) {
                mIbtPlayPause.setBackgroundResource(R.drawable.ic_pause_circle_filled_white_24dp);
                mIbtPlayPause.setOnClickListener((View view) -> mPlayerViewModel.pause());
            } else {
                mIbtPlayPause.setBackgroundResource(R.drawable.ic_play_circle_filled_white_24dp);
                mIbtPlayPause.setOnClickListener((View view) -> mPlayerViewModel.play());
            }
        });

        // Elapsed and total times come as ready-formatted strings and are shown as given.
        mPlayerViewModel.getCurrentDuration().observe(this, (@NonNull String duration) -> mTvElapsed.setText(StringUtils.nonNull(duration)));

        mPlayerViewModel.getTotalDuration().observe(this, (@NonNull String duration) -> mTvTotal.setText(StringUtils.nonNull(duration)));

        // The same maximum goes to both bars, so their positions share the scale that seekTo
        // receives.
        mPlayerViewModel.getMaxProgress().observe(this, (@Nullable Integer maxProgress) -> {
            if (maxProgress != null) {
                mSeekbar.setMax(maxProgress);
                mCircleSeekbar.setMaxProcess(maxProgress);
            }
        });

        mPlayerViewModel.getSeekbarProgress().observe(this, (@Nullable Integer seekbarProgress) -> {
            // Skipped while dragging, so the view model's playback position does not overwrite the
            // user's drag.
            if (seekbarProgress != null && !isSeekingManually) {
                mSeekbar.setProgress(seekbarProgress);
                mCircleSeekbar.setCurProcess(seekbarProgress);
            }
        });

        // The carousel data is replaced and the view jumps to the queue's index. Swipes are
        // blocked while that jump settles, just as with the buttons. A null queue clears the
        // carousel.
        mPlayerViewModel.getPlayList().observe(this, (@Nullable PlayerQue que) -> {
            if (que != null) {
                mAlbumArtAdapter.updateData(que.getSongs());
                try {
                    mIsSwipeToNextAllowed = false;
                    mRvAlbumArt.scrollToPosition(que.getIndex());
                    mRvAlbumArt.postDelayed(() -> mIsSwipeToNextAllowed = true, 786);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                mAlbumArtAdapter.updateData(Collections.emptyList());
            }
        });

        // A second scroll listener that adds swipe-to-change on top of centering. When scrolling
        // settles, a center position past the current song's index clicks next, and one before it
        // clicks previous; settling on the current song changes nothing. Each click then blocks
        // further swipes for 786 ms.
        mRvAlbumArt.addOnScrollListener(new CenterScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Calling super keeps the centering this listener inherits.
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {

                    try {
                        if (mIsSwipeToNextAllowed) {
                            // Positions are compared with the current song's index in the loaded
                            // list. Example: with the song at index 3, settling on 4 clicks next,
                            // settling on 2 clicks previous, and settling on 3 does nothing.
                            if (manager.getCenterItemPosition() > mAlbumArtAdapter
                                    .getCurrentLoadedList().indexOf(mCurrentSong)) {
                                mIbtNext.performClick();
                            } else if (manager.getCenterItemPosition() < mAlbumArtAdapter
                                    .getCurrentLoadedList().indexOf(mCurrentSong)) {
                                mIbtPrev.performClick();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Marked idle only after the swipe check. A current-song update that arrives
                    // before this point does not scroll the carousel.
                    mIsRvAlbumArtIdle = true;

                } else {
                    mIsRvAlbumArtIdle = false;
                }
            }
        });
    }

    /**
     * Tells the host to turn its player sliding on or off. It does nothing if the host is not a
     * MainActivity, and any exception is only printed.
     */
    private void togglePlayerSliding(boolean enable) {

        try {
            if (getActivity() != null && getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).togglePlayerSliding(enable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * An interstitial is tried first, even with no current song; if showInterstitialAd returns
     * false, a load is asked for. The song is then queued for download unless its stored copy
     * already shows a completed status. The stored copy is queued when there is one, otherwise the
     * current song.
     */
    private void onDownloadClick() {
        if (!PlayerRev.showInterstitialAd()) {
            PlayerRev.loadInterstitialAd(getActivity());
        }

        if (mCurrentSong != null) {
            Song songFromDb = Appli.getInstance().getSongBox()
                    .get(mCurrentSong.getSongId());

            // A completed download means the song is already downloaded
            if (songFromDb == null || songFromDb.getDownloadStatus() != Status.COMPLETED.getValue()) {
                if (songFromDb == null) {
                    mDownloadsViewModel.addDownload(mCurrentSong);
                    displayToast(R.string.added_to_downloads);
                } else {
                    mDownloadsViewModel.addDownload(songFromDb);
                    displayToast(R.string.added_to_downloads);
                }
            } else {
                displayToast(R.string.already_downloaded);
            }
        }
    }

    /**
     * Builds a fresh banner for each view and swaps it into the container. The request carries the
     * non-personalized extras only when consent status says so; any other status sends a plain
     * request. The listener hides the container when loading fails and shows it once an ad loads.
     */
    private void setupAdmobBanner() {
        mBannerAdView = new AdView(getContext());
        mBannerAdView.setAdUnitId(getString(R.string.banner_ad_unit_id));
        mBannerAdView.setAdSize(AdSize.SMART_BANNER);

        if (mLlAdView != null) {
            mLlAdView.removeAllViews();
        }
        mLlAdView.addView(mBannerAdView);

        if (ConsentInformation.getInstance(getActivity())
                .getConsentStatus() == ConsentStatus.NON_PERSONALIZED) {

            mBannerAdView.loadAd(new AdRequest.Builder()
                    .addNetworkExtrasBundle(AdMobAdapter.class, Constants.getNonPersonalizedAdsBundle())
                    .build());
        } else {
            mBannerAdView.loadAd(new AdRequest.Builder()
                    .build());
        }

        mBannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                if (mLlAdView != null) {
                    mLlAdView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (mLlAdView != null) {
                    mLlAdView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keeps the receiver active only while the
        // fragment is resumed.
        setupWaveBroadcast();

        if (mBannerAdView != null) {
            mBannerAdView.resume();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Matches the registration made in onResume on the same activity.
        getActivity().unregisterReceiver(playerWaveReceiver);

        if (mBannerAdView != null) {
            mBannerAdView.pause();
        }
    }

    @Override
    public void collapse() {
        // Collapses with the short system animation time, brings back the spinner's visibility
        // from the flag, and hides the options menu.
        if (!isExpanded) return;
        mCsCollapse.applyTo(mClPlayerRoot);
        mChangeBounds.setDuration(getResources().getInteger(android.R.integer.config_shortAnimTime));
        TransitionManager.beginDelayedTransition(mClPlayerRoot, mChangeBounds);
        isExpanded = false;
        mPbLoadingSong.setVisibility(isProgressVisible ? View.VISIBLE : View.GONE);
        setHasOptionsMenu(false);
    }

    @Override
    public void expand() {
        // Expands with the medium system animation time, brings back the spinner's visibility and
        // shows the options menu.
        if (isExpanded) return;
        mCsExpand.applyTo(mClPlayerRoot);
        mChangeBounds.setDuration(getResources().getInteger(android.R.integer.config_mediumAnimTime));
        TransitionManager.beginDelayedTransition(mClPlayerRoot, mChangeBounds);
        isExpanded = true;
        mPbLoadingSong.setVisibility(isProgressVisible ? View.VISIBLE : View.GONE);
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public String getCurrentTitle() {
        // Null until the first song arrives.
        return mCurrentSong != null ? mCurrentSong.getSongTitle() : null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view's visualizer and banner go with it; the next view sets up its own.
        visualizer.release();
        isSetupDone = false;
        mBannerAdView.destroy();
        unbinder.unbind();
    }

    private void setupWaveBroadcast() {
        // The action must match the one the player broadcasts. The receiver reads the session id
        // from the media_player_session_id extra, and getIntExtra gives 0 when the extra is
        // missing.
        IntentFilter intentFilter = new IntentFilter("player.wave");
        getActivity().registerReceiver(playerWaveReceiver, intentFilter);
    }

    /**
     * Sets the accent color and a bar density of 100, then attaches the visualizer to the audio
     * session whose id came in the broadcast.
     */
    private void setupVisualizer(int mediaSessionID) {
        visualizer.setColor(ContextCompat.getColor(getActivity(), R.color.colorAccent));
        visualizer.setDensity(100f);
        visualizer.setPlayer(mediaSessionID);
    }
}

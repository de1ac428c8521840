package com.drareno.drareno.fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.chibde.visualizer.BarVisualizer;
import com.drareno.drareno.R;

import io.feeeei.circleseekbar.CircleSeekBar;

/**
 * Connects each view field of PlayerFragment to its view in the layout, and clears all of them
 * again in unbind.
 */
public class PlayerFragment_ViewBinding implements Unbinder {
    private PlayerFragment target;

    @UiThread
    public PlayerFragment_ViewBinding(PlayerFragment target, View source) {
        this.target = target;

        // Every lookup is required. If source has no view with the id, or the view has a different
        // type, Utils throws with the quoted field description, so binding fails at once instead
        // of leaving a null field.
        target.mTvElapsed = Utils.findRequiredViewAsType(source, R.id.tvElapsed, "field 'mTvElapsed'", TextView.class);
        target.mTvTotal = Utils.findRequiredViewAsType(source, R.id.tvTotal, "field 'mTvTotal'", TextView.class);
        target.mSeekbar = Utils.findRequiredViewAsType(source, R.id.seekbar, "field 'mSeekbar'", SeekBar.class);
        target.mIbtNext = Utils.findRequiredViewAsType(source, R.id.ibtNext, "field 'mIbtNext'", ImageButton.class);
        target.mIbtPlayPause = Utils.findRequiredViewAsType(source, R.id.ibtPlayPause, "field 'mIbtPlayPause'", ImageButton.class);
        target.mIbtPrev = Utils.findRequiredViewAsType(source, R.id.ibtPrev, "field 'mIbtPrev'", ImageButton.class);
        target.mPbLoadingSong = Utils.findRequiredViewAsType(source, R.id.pbLoadingSong, "field 'mPbLoadingSong'", ProgressBar.class);
        target.mIbtAddToPlayList = Utils.findRequiredViewAsType(source, R.id.ibtAddToPlayList, "field 'mIbtAddToPlayList'", ImageButton.class);
        target.mIbtFavourite = Utils.findRequiredViewAsType(source, R.id.ibtFavourite, "field 'mIbtFavourite'", ImageButton.class);
        target.mIbtVolume = Utils.findRequiredViewAsType(source, R.id.ibtVolume, "field 'mIbtVolume'", ImageButton.class);
        target.mIbtRate = Utils.findRequiredViewAsType(source, R.id.ibtRate, "field 'mIbtRate'", ImageButton.class);
        target.mIbtDownload = Utils.findRequiredViewAsType(source, R.id.ibtDownload, "field 'mIbtDownload'", ImageButton.class);
        target.mRvAlbumArt = Utils.findRequiredViewAsType(source, R.id.rvAlbumArt, "field 'mRvAlbumArt'", RecyclerView.class);
        target.mIvAlbumArt = Utils.findRequiredViewAsType(source, R.id.ivAlbumArt, "field 'mIvAlbumArt'", ImageView.class);
        target.mTvSongTitle = Utils.findRequiredViewAsType(source, R.id.tvSongTitle, "field 'mTvSongTitle'", TextView.class);
        target.mTvArtistName = Utils.findRequiredViewAsType(source, R.id.tvArtistName, "field 'mTvArtistName'", TextView.class);
        target.mClPlayerRoot = Utils.findRequiredViewAsType(source, R.id.clPlayerRoot, "field 'mClPlayerRoot'", ConstraintLayout.class);
        target.mIvBlurredAlbumArtBg = Utils.findRequiredViewAsType(source, R.id.ivBlurredAlbumArtBg, "field 'mIvBlurredAlbumArtBg'", ImageView.class);
        target.mLlAdView = Utils.findRequiredViewAsType(source, R.id.llAdView, "field 'mLlAdView'", LinearLayout.class);
        target.mCircleSeekbar = Utils.findRequiredViewAsType(source, R.id.circleSeekBar, "field 'mCircleSeekbar'", CircleSeekBar.class);
        target.visualizer = Utils.findRequiredViewAsType(source, R.id.visualizer, "field 'visualizer'", BarVisualizer.class);
    }

    /**
     * Subclasses that override unbind must call this so the fields below are still cleared.
     */
    @Override
    @CallSuper
    public void unbind() {
        // The local copy lets the binding drop its own reference first and still clear the
        // fragment's fields.
        PlayerFragment target = this.target;
        // unbind may run only once per binding. A second call throws instead of doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Every bound field is nulled so the fragment keeps no reference to the destroyed view
        // tree. Reading any of these fields after unbind gives null.
        target.mTvElapsed = null;
        target.mTvTotal = null;
        target.mSeekbar = null;
        target.mIbtNext = null;
        target.mIbtPlayPause = null;
        target.mIbtPrev = null;
        target.mPbLoadingSong = null;
        target.mIbtAddToPlayList = null;
        target.mIbtFavourite = null;
        target.mIbtVolume = null;
        target.mIbtRate = null;
        target.mIbtDownload = null;
        target.mRvAlbumArt = null;
        target.mIvAlbumArt = null;
        target.mTvSongTitle = null;
        target.mTvArtistName = null;
        target.mClPlayerRoot = null;
        target.mIvBlurredAlbumArtBg = null;
        target.mLlAdView = null;
        target.mCircleSeekbar = null;
        target.visualizer = null;
    }
}

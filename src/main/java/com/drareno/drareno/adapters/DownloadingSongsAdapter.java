/*
 * Keeps its own list of songs being downloaded, replaced wholesale by updateData and redrawn in
 * full each time. Binding a row shows the song's title, progress, download info and speed, and
 * sets the pause/resume button from the song's download status. The pause, resume and cancel
 * buttons each pass the bound song to the ClickEvents given at construction.
 */
package com.drareno.drareno.adapters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.drareno.drareno.R;
import com.drareno.drareno.models.Song;
import com.drareno.drareno.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Songs being downloaded: title, progress, bytes and speed, with pause / resume and cancel.
 */
public class DownloadingSongsAdapter extends RecyclerView.Adapter<DownloadingSongsAdapter.DownloadingViewHolder> {

    /**
     * Download status of a paused download, as DownloadService stores it.
     */
    private static final int STATUS_PAUSED = 3;

    /**
     * Changed in place by updateData; the reference never changes.
     */
    private final List<Song> mSongs = new ArrayList<>();
    private final ClickEvents mClickEvents;

    public DownloadingSongsAdapter(@NonNull ClickEvents clickEvents) {
        mClickEvents = clickEvents;
    }

    /**
     * Replaces the shown songs; null shows an empty list.
     */
    public void updateData(@Nullable List<Song> songs) {
        CollectionUtils.safelyRemoveAndAddAll(mSongs, songs);
        // Each update rebinds every row, which is how new progress and speed values reach the
        // screen.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public DownloadingViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new DownloadingViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_downloading, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull DownloadingViewHolder holder, int position) {
        final Song song = mSongs.get(position);
        holder.mTvSongTitle.setText(song.getSongTitle());
        // Progress is read against the ProgressBar's max, which is 100 unless the layout sets
        // another value.
        holder.mPbProgress.setProgress(song.getProgress());
        // The two strings are joined with two spaces between them. concat needs both getters to
        // return non-null strings.
        holder.mTvDownloadInfo.setText(song.getDownloadInfo().concat("  ").concat(song.getSpeed()));
        // A paused download offers resume; queued or downloading offers pause.
        if (song.getDownloadStatus() == STATUS_PAUSED) {
            holder.mIbtPauseResume.setImageResource(R.drawable.ic_play_arrow_black_24dp);
            // Icon and listener change together on each bind. After a status change, the row must
            // be rebound through updateData for the button to act the other way.
            holder.mIbtPauseResume.setOnClickListener(v -> mClickEvents.resumeDownload(song));
        } else {
            holder.mIbtPauseResume.setImageResource(R.drawable.ic_pause_black_24dp);
            holder.mIbtPauseResume.setOnClickListener(v -> mClickEvents.pauseDownload(song));
        }
        // Cancel is offered in every state, paused or not.
        holder.mIbtCancel.setOnClickListener(v -> mClickEvents.cancelDownload(song));
    }

    @Override
    public int getItemCount() {
        return mSongs.size();
    }

    static class DownloadingViewHolder extends RecyclerView.ViewHolder {
        final TextView mTvSongTitle;
        final ProgressBar mPbProgress;
        final TextView mTvDownloadInfo;
        final ImageButton mIbtPauseResume;
        final ImageButton mIbtCancel;

        DownloadingViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvSongTitle = itemView.findViewById(R.id.tvSongTitle);
            mPbProgress = itemView.findViewById(R.id.pbProgress);
            mTvDownloadInfo = itemView.findViewById(R.id.tvDownloadInfo);
            mIbtPauseResume = itemView.findViewById(R.id.ibtPauseResume);
            mIbtCancel = itemView.findViewById(R.id.ibtCancel);
        }
    }

    /**
     * Each callback receives the song that was bound to the row at the time of the tap.
     */
    public interface ClickEvents {
        void pauseDownload(@NonNull Song song);

        void resumeDownload(@NonNull Song song);

        void cancelDownload(@NonNull Song song);
    }
}

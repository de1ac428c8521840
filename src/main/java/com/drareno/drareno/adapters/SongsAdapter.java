package com.drareno.drareno.adapters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.drareno.drareno.R;
import com.drareno.drareno.models.Song;
import com.drareno.drareno.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain list of songs (title, artist and an options button) for lists read from the Song box.
 */
public class SongsAdapter extends RecyclerView.Adapter<SongsAdapter.SongViewHolder> {

    private final List<Song> mSongs = new ArrayList<>();
    private final ClickEvents mClickEvents;

    public SongsAdapter(@NonNull ClickEvents clickEvents) {
        mClickEvents = clickEvents;
    }

    /**
     * Replaces the shown songs; null shows an empty list.
     */
    public void updateData(@Nullable List<Song> songs) {
        CollectionUtils.safelyRemoveAndAddAll(mSongs, songs);
        notifyDataSetChanged();
    }

    /**
     * A copy of the shown songs, in the order shown.
     */
    @NonNull
    public List<Song> getCurrentLoadedList() {
        return new ArrayList<>(mSongs);
    }

    @NonNull
    @Override
    public SongViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SongViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_song, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SongViewHolder holder, int position) {
        final Song song = mSongs.get(position);
        holder.mTvSongTitle.setText(song.getSongTitle());
        holder.mTvArtistName.setText(song.getArtistName());
        holder.itemView.setOnClickListener(v -> mClickEvents.onSongClick(song));
        holder.mIbtOptions.setOnClickListener(v -> mClickEvents.onOptionsClick(song, v));
    }

    @Override
    public int getItemCount() {
        return mSongs.size();
    }

    static class SongViewHolder extends RecyclerView.ViewHolder {
        final TextView mTvSongTitle;
        final TextView mTvArtistName;
        final ImageButton mIbtOptions;

        SongViewHolder(@NonNull View itemView) {
            super(itemView);
            mTvSongTitle = itemView.findViewById(R.id.tvSongTitle);
            mTvArtistName = itemView.findViewById(R.id.tvArtistName);
            mIbtOptions = itemView.findViewById(R.id.ibtOptions);
        }
    }

    public interface ClickEvents {
        void onSongClick(@NonNull Song song);

        void onOptionsClick(@NonNull Song song, @NonNull View anchor);
    }
}

package com.drareno.drareno.adapters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.drareno.drareno.R;
import com.drareno.drareno.models.Song;
import com.drareno.drareno.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Plain list of songs (title, artist and an options button) for lists read from the Song box.
 */
public class SongsAdapter extends RecyclerView.Adapter<LiveSongsAdapter.SongViewHolder> {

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
    public LiveSongsAdapter.SongViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new LiveSongsAdapter.SongViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_song, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull LiveSongsAdapter.SongViewHolder holder, int position) {
        holder.bind(mSongs.get(position), mClickEvents);
    }

    @Override
    public int getItemCount() {
        return mSongs.size();
    }

    public interface ClickEvents extends LiveSongsAdapter.ClickEvents {
    }
}

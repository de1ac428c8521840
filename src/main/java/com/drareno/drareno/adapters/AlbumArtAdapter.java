/*
 * Holds its own list of songs, which updateData replaces wholesale before the whole list is
 * redrawn. Each row inflates row_album_art, and Glide loads that song's album art into the row's
 * image.
 */
package com.drareno.drareno.adapters;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.drareno.drareno.R;
import com.drareno.drareno.models.Song;
import com.drareno.drareno.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The album art of the queued songs, one square each, for the player's carousel.
 */
public class AlbumArtAdapter extends RecyclerView.Adapter<AlbumArtAdapter.AlbumArtViewHolder> {

    /**
     * The single list every method reads; updateData changes its contents in place and never
     * replaces the reference.
     */
    private final List<Song> mSongs = new ArrayList<>();

    /**
     * Replaces the shown songs; null shows nothing.
     */
    public void updateData(@Nullable List<Song> songs) {
        CollectionUtils.safelyRemoveAndAddAll(mSongs, songs);
        // A full refresh with no per-item animation: every visible row is bound again.
        notifyDataSetChanged();
    }

    /**
     * The shown songs, in the order shown.
     */
    @NonNull
    public List<Song> getCurrentLoadedList() {
        // Returns the adapter's own list, not a copy. A caller that changes it changes the
        // adapter's data without any notify call.
        return mSongs;
    }

    @NonNull
    @Override
    public AlbumArtViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new AlbumArtViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_album_art, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AlbumArtViewHolder holder, int position) {
        // Glide.with(view) ties the load to the view's lifecycle, and loading into a recycled
        // image view replaces that view's earlier request.
        Glide.with(holder.mIvAlbumArt)
                .load(mSongs.get(position).getAlbumArt())
                .into(holder.mIvAlbumArt);
    }

    @Override
    public int getItemCount() {
        return mSongs.size();
    }

    static class AlbumArtViewHolder extends RecyclerView.ViewHolder {
        final ImageView mIvAlbumArt;

        AlbumArtViewHolder(@NonNull View itemView) {
            super(itemView);
            mIvAlbumArt = itemView.findViewById(R.id.ivArt);
        }
    }
}

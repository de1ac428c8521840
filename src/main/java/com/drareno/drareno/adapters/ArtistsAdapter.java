/*
 * Gets its rows as PagedLists submitted by the caller. DIFF_CALLBACK works out which rows were
 * added, moved or changed between two lists. Binding a row sets the artist's name, loads the image
 * through Glide and routes a tap to the ClickEvents given at construction.
 */
package com.drareno.drareno.adapters;

import android.arch.paging.PagedListAdapter;
import android.support.annotation.NonNull;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drareno.drareno.R;
import com.drareno.drareno.models.Artist;

/**
 * Paged artist rows: name and image. A tap on a row goes to ClickEvents.
 */
public class ArtistsAdapter extends PagedListAdapter<Artist, ArtistsAdapter.ArtistViewHolder> {

    public interface ClickEvents {
        void onArtistClick(@NonNull Artist artist);
    }

    /**
     * Two artists are the same item when their ids are equal. Their contents match when
     * Artist.equals says so, so what counts as a changed row depends on that equals.
     */
    private static final DiffUtil.ItemCallback<Artist> DIFF_CALLBACK = new DiffUtil.ItemCallback<Artist>() {
        @Override
        public boolean areItemsTheSame(@NonNull Artist oldItem, @NonNull Artist newItem) {
            // equals, not ==, so two boxed ids with the same value match.
            return oldItem.getArtistId().equals(newItem.getArtistId());
        }

        @Override
        public boolean areContentsTheSame(@NonNull Artist oldItem, @NonNull Artist newItem) {
            return oldItem.equals(newItem);
        }
    };

    @NonNull
    private final ClickEvents mClickEvents;
    // Whether the last page has been loaded.
    private boolean mLastRow;

    public ArtistsAdapter(@NonNull ClickEvents clickEvents) {
        super(DIFF_CALLBACK);
        mClickEvents = clickEvents;
    }

    public void setLastRow(boolean lastRow) {
        mLastRow = lastRow;
    }

    @NonNull
    @Override
    public ArtistViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ArtistViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_artist, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ArtistViewHolder holder, int position) {
        // ArtistsViewModel turns placeholders off, so getItem returns an artist that has already
        // been loaded. Reading near the end also prompts the paged list to load the next page.
        final Artist artist = getItem(position);
        holder.mTvArtistName.setText(artist.getArtistName());
        Glide.with(holder.mIvArtist).load(artist.getAlbumArt()).into(holder.mIvArtist);
        // The listener is replaced on each bind, so a recycled row reports the artist it now
        // shows.
        holder.itemView.setOnClickListener(view -> mClickEvents.onArtistClick(artist));
    }

    static class ArtistViewHolder extends RecyclerView.ViewHolder {
        final ImageView mIvArtist;
        final TextView mTvArtistName;

        ArtistViewHolder(@NonNull View itemView) {
            super(itemView);
            mIvArtist = itemView.findViewById(R.id.ivArtist);
            mTvArtistName = itemView.findViewById(R.id.tvArtistName);
        }
    }
}

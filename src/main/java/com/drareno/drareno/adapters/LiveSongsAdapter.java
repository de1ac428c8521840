/*
 * Gets its rows as PagedLists submitted by the caller. DIFF_CALLBACK decides which rows need
 * rebinding. Each row is bound through the shared SongViewHolder.bind, which sets the title and
 * artist name and wires a row tap and an options tap to ClickEvents. SongsAdapter reuses the same
 * holder and binding for lists that are not paged.
 */
package com.drareno.drareno.adapters;

import android.arch.paging.PagedList;
import android.arch.paging.PagedListAdapter;
import android.support.annotation.NonNull;
import android.support.v7.util.DiffUtil;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.drareno.drareno.R;
import com.drareno.drareno.models.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * Paged song rows: title, artist name and an options button. Taps go to ClickEvents.
 */
public class LiveSongsAdapter extends PagedListAdapter<Song, LiveSongsAdapter.SongViewHolder> {

    public interface ClickEvents {
        void onSongClick(@NonNull Song song);

        /**
         * anchor is the options button that was tapped, so the receiver can place something next
         * to it.
         */
        void onOptionsClick(@NonNull Song song, @NonNull View anchor);
    }

    /**
     * Identity comes from the song id. Contents are compared only by title and artist name, so a
     * song that differs in any other field counts as unchanged and its row is not rebound. Both
     * getters must return non-null values on the old item, because equals is called on them.
     */
    private static final DiffUtil.ItemCallback<Song> DIFF_CALLBACK = new DiffUtil.ItemCallback<Song>() {
        @Override
        public boolean areItemsTheSame(@NonNull Song oldItem, @NonNull Song newItem) {
            return oldItem.getSongId().equals(newItem.getSongId());
        }

        @Override
        public boolean areContentsTheSame(@NonNull Song oldItem, @NonNull Song newItem) {
            return oldItem.getSongTitle().equals(newItem.getSongTitle())
                    && oldItem.getArtistName().equals(newItem.getArtistName());
        }
    };

    @NonNull
    private final ClickEvents mClickEvents;
    // Whether the last page has been loaded.
    private boolean mLastRow;

    public LiveSongsAdapter(@NonNull ClickEvents clickEvents) {
        super(DIFF_CALLBACK);
        mClickEvents = clickEvents;
    }

    public void setLastRow(boolean lastRow) {
        mLastRow = lastRow;
    }

    /**
     * The songs loaded so far, in list order (a copy; empty before the first page).
     */
    @NonNull
    public List<Song> getCurrentLoadedList() {
        // getCurrentList is null until the first list has been submitted.
        final PagedList<Song> list = getCurrentList();
        // Both branches return a new list, so the caller may change it freely without touching the
        // paged list.
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    @NonNull
    @Override
    public SongViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new SongViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_song, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SongViewHolder holder, int position) {
        // getItem also lets the paged list load more pages as rows near the end are bound.
        holder.bind(getItem(position), mClickEvents);
    }

    /**
     * A static holder visible to the package, so SongsAdapter can create and bind it too.
     */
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

        /**
         * Listeners are set again on every bind, so a recycled row always reports the song it now
         * shows.
         */
        void bind(@NonNull Song song, @NonNull ClickEvents clickEvents) {
            mTvSongTitle.setText(song.getSongTitle());
            mTvArtistName.setText(song.getArtistName());
            itemView.setOnClickListener(view -> clickEvents.onSongClick(song));
            mIbtOptions.setOnClickListener(view -> clickEvents.onOptionsClick(song, view));
        }
    }
}

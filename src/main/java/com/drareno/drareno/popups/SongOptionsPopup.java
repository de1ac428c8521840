/*
 * Shows a popup menu of options for one song, with items chosen from the song's stored state and
 * each click sent to a caller-supplied ClickEvents. It reads the song again from the song box
 * first, then adds one playlist item and one download item. The playlist item adds or removes
 * depending on the playlist flag. The download item removes, cancels or adds depending on the
 * numeric download status that DownloadService writes.
 */
package com.drareno.drareno.popups;

import android.support.annotation.NonNull;
import android.support.v7.widget.PopupMenu;
import android.view.View;

import com.drareno.drareno.Appli;
import com.drareno.drareno.R;
import com.drareno.drareno.models.Song;
import com.drareno.drareno.support.MenuItemClickListener;

public final class SongOptionsPopup {

    private static final int GROUP_ID = 0;

    /**
     * Item ids and order values are fixed per option, so the download item (order 1) sorts above
     * the playlist item (order 2) whatever order they are added in.
     */
    private static final int DOWNLOAD = 1;

    private static final int PLAYLIST = 2;

    private static final int FAVOURITE = 3;

    /**
     * Receives every menu action; the popup itself changes no data.
     */
    private final ClickEvents mClickEvents;

    public SongOptionsPopup(@NonNull final ClickEvents clickEvents) {
        this.mClickEvents = clickEvents;
    }

    /**
     * Builds a fresh PopupMenu on each call, anchored to the given view, and shows it at once;
     * nothing is kept between calls.
     */
    public void showFor(@NonNull Song song, @NonNull View anchorView) {
        final PopupMenu popupMenu = new PopupMenu(anchorView.getContext(), anchorView);
        // Prefers the stored copy so the playlist flag and download status match what the service
        // last saved; if the box holds no song under this id, the passed object is used as is.
        final Song songFromDb = Appli.getInstance().getSongBox().get(song.getSongId());
        if (songFromDb != null) {
            song = songFromDb;
        }
        // A separate final copy is needed because song is reassigned above, and Java lambdas may
        // only capture effectively final variables.
        final Song shownSong = song;
        if (shownSong.getIsInPlayList()) {
            popupMenu.getMenu().add(GROUP_ID, PLAYLIST, 2, R.string.title_song_option_remove_from_playlist)
                    .setOnMenuItemClickListener(new MenuItemClickListener(() -> mClickEvents.removeFromPlayList(shownSong)));
        } else {
            popupMenu.getMenu().add(GROUP_ID, PLAYLIST, 2, R.string.title_song_option_add_to_playlist)
                    .setOnMenuItemClickListener(new MenuItemClickListener(() -> mClickEvents.addToPlayList(shownSong)));
        }

        final MenuItemClickListener.OnClick onClick;
        final int title;
        // download status values as stored by DownloadService
        switch (shownSong.getDownloadStatus()) {
            case 0:
            case 4:
            case 7:
                title = R.string.title_song_option_remove_download;
                onClick = () -> mClickEvents.removeFromDownloads(shownSong);
                break;
            case 1:
            case 2:
            case 3:
                title = R.string.title_song_option_cancel_download;
                onClick = () -> mClickEvents.cancelDownload(shownSong);
                break;
            // Any other value lands here, including the -1 that DownloadService writes after a
            // remove or cancel, so the item goes back to offering a new download.
            default:
                title = R.string.title_song_option_add_to_download;
                onClick = () -> mClickEvents.addToDownloads(shownSong);
        }

        popupMenu.getMenu().add(GROUP_ID, DOWNLOAD, 1, title)
                .setOnMenuItemClickListener(new MenuItemClickListener(onClick));
        popupMenu.show();
    }

    public interface ClickEvents {
        void addToDownloads(@NonNull Song song);

        void removeFromDownloads(@NonNull Song song);

        void addToPlayList(@NonNull Song song);

        void removeFromPlayList(@NonNull Song song);

        void addToFavourites(@NonNull Song song);

        void removeFromFavourites(@NonNull Song song);

        void cancelDownload(@NonNull Song song);
    }

}

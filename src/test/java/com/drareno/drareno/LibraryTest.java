/*
 * Drives MainActivity through its song lists to check the playlist, favourites, downloading and
 * the free download limit, reading each result back from the song box that Appli holds. Each test
 * starts the activity and reaches a list through tab or a drawer item. It acts on rows through
 * choose, which uses a row's options popup, or through tapRow, and confirms removals with yes on
 * the latest alert dialog. The song helper reads a Song from the box by id, so assertions see what
 * the app stored rather than what the views show. Download tests hold transfers by pointing the
 * http.proxyPort system property at a local socket that never answers, then setting it back.
 */
package com.drareno.drareno;

import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.drareno.drareno.activities.MainActivity;
import com.drareno.drareno.constants.Constants;
import com.drareno.drareno.models.Song;
import com.drareno.drareno.services.DownloadService;
import com.drareno.drareno.services.PlayerService;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.ServerSocket;
import java.util.List;

import host.Host;

import static com.drareno.drareno.StartTest.navItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Playlist, song options, favourites, downloads and the download limit.
 */
public class LibraryTest extends AppTestBase {

    @Test
    public void popupAddsToPlaylistShownInTabAndDrawerAndRemoveAsksFirst() {
        final MainActivity main = startMain();
        // Row 0 of tab 1 is the song with id 1, as the assertions that follow read it from the box
        // by that id.
        choose(tab(main, 1, R.id.rvSongs), 0, R.string.title_song_option_add_to_playlist);
        assertTrue(song(1).getIsInPlayList());
        // Tab 2 shows the playlist in a list with the id rvFavouriteSongs; tab waits for its
        // single row.
        RecyclerView list = tab(main, 2, R.id.rvFavouriteSongs);
        assertEquals(1, count(list));
        assertEquals(song(1).getSongTitle(), title(list, 0));

        // Favourites do not list playlist songs, and say so.
        main.onNavigationItemSelected(navItem(main, R.id.navFavourites));
        // Settling lets the favourites fragment load, so the zero count is its real state and not
        // one taken before loading.
        Host.settle();
        assertEquals(0, count(main.findViewById(R.id.rvFavouriteSongs)));
        assertTrue(message(main.findViewById(R.id.rvFavouriteSongs)));

        main.onNavigationItemSelected(navItem(main, R.id.navPlaylist));
        // The playlist drawer item uses the same list id, so waitForRows waits until this fragment
        // has its row.
        list = waitForRows(main, R.id.rvFavouriteSongs, 1);
        choose(list, 0, R.string.title_song_option_remove_from_playlist);
        // Removing only asks at first: the flag stays set until yes presses the dialog's positive
        // button.
        assertTrue(song(1).getIsInPlayList());
        yes();
        assertFalse(song(1).getIsInPlayList());
        assertEquals(0, count(list));
        assertTrue(message(list));
    }

    @Test
    public void playerFavouriteButtonListsAndUnlistsTheSongInDrawerFavourites() {
        final MainActivity main = startMain();
        // As in PlayerTest.playSong, tapping a row with 0 plays that song, so the player's
        // favourite button acts on song 1.
        tapRow(tab(main, 1, R.id.rvSongs), 0, 0);
        main.onNavigationItemSelected(navItem(main, R.id.navFavourites));
        Host.settle();
        final RecyclerView list = main.findViewById(R.id.rvFavouriteSongs);
        // The list starts with no rows, so it is read directly instead of waiting for rows.
        assertTrue(message(list));

        main.findViewById(R.id.ibtFavourite).performClick();
        Host.settle();
        assertTrue(song(1).getIsFavourite());
        // The same RecyclerView gains the row without navigating again, so the favourites screen
        // updates in place.
        assertEquals(1, count(list));
        assertFalse(message(list));

        // A second click clears the flag, and the row and the empty message swap back.
        main.findViewById(R.id.ibtFavourite).performClick();
        Host.settle();
        assertEquals(0, count(list));
        assertTrue(message(list));
    }

    @Test
    public void downloadSavesTheFileListsItPlaysItLocallyAndRemoveDeletesIt() {
        final MainActivity main = startMain();
        choose(tab(main, 1, R.id.rvSongs), 0, R.string.title_song_option_add_to_download);
        // song(1) is checked for null before its status, since the box may not hold the entry yet;
        // the transfer runs off the test thread and the test waits for status 4.
        assertTrue(Host.waitFor(() -> song(1) != null && song(1).getDownloadStatus() == 4));
        // The file is named from the song title plus .mp3 under Constants.getDownloadsDir(), and
        // the song's playable address must switch to that path.
        final File file = new File(Constants.getDownloadsDir(), song(1).getSongTitle() + ".mp3");
        assertEquals(file.getAbsolutePath(), song(1).getPlayableFileAddress());
        assertTrue(file.length() > 0);
        // A length equal to getTotalBytes shows the whole body was written.
        assertEquals(song(1).getTotalBytes(), file.length());

        main.onNavigationItemSelected(navItem(main, R.id.navDownloads));
        final RecyclerView downloaded = waitForRows(main, R.id.rvDownloaded, 1);
        // The toggle's label carries the row count in parentheses.
        assertEquals("Downloaded (1)", ((ToggleButton) main.findViewById(R.id.tbDownloaded)).getText().toString());
        assertEquals(0, count(main.findViewById(R.id.rvDownloading)));
        tapRow(downloaded, 0, 0);
        // PlayerService keeps its MediaPlayer in the private mPlayer field, read here by
        // reflection.
        final MediaPlayer player = ReflectionHelpers.getField(Host.service(PlayerService.class), "mPlayer");
        // Playing the downloaded row must use the local file as the data source.
        assertEquals(DataSource.toDataSource(file.getAbsolutePath()), shadowOf(player).getDataSource());

        choose(downloaded, 0, R.string.title_song_option_remove_download);
        // The file stays until the removal is confirmed; after yes it is deleted, the status
        // becomes -1 and the row leaves the list.
        assertTrue(file.exists());
        yes();
        assertFalse(file.exists());
        assertEquals(-1, song(1).getDownloadStatus());
        assertEquals(0, count(downloaded));
    }

    @Test
    public void runningDownloadPausesResumesAndCancelsFromTheDownloadingList() throws Exception {
        final MainActivity main = startMain();
        RecyclerView songs = tab(main, 1, R.id.rvSongs);
        // A proxy that never answers holds the first transfer running and the second one queued.
        final String proxyPort = System.getProperty("http.proxyPort");
        // Port 0 lets the system pick a free port; nothing accepts on it, so connections through
        // it stall. Closing the socket at the end of try frees the port.
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
            choose(songs, 0, R.string.title_song_option_add_to_download);
            choose(songs, 1, R.string.title_song_option_add_to_download);
            main.onNavigationItemSelected(navItem(main, R.id.navDownloads));
            // Both songs stay in the downloading list while the proxy stalls.
            final RecyclerView downloading = waitForRows(main, R.id.rvDownloading, 2);
            assertEquals("Downloading (2)", ((ToggleButton) main.findViewById(R.id.tbDownloading)).getText().toString());

            tapRow(downloading, 0, R.id.ibtPauseResume);
            // The first tap on the pause/resume button sets status 3, and the second sets 1.
            assertEquals(3, song(1).getDownloadStatus());
            tapRow(downloading, 0, R.id.ibtPauseResume);
            assertEquals(1, song(1).getDownloadStatus());

            tapRow(downloading, 1, R.id.ibtCancel);
            // Cancel asks first: both rows stay until yes, after which only song 1 remains.
            assertEquals(2, count(downloading));
            yes();
            assertEquals(1, count(downloading));
            assertEquals(song(1).getSongTitle(), title(downloading, 0));
            // The port goes back while the socket is still open, so later connections use the
            // earlier proxy setting.
            System.setProperty("http.proxyPort", proxyPort);
        }
        // The resumed download starts over and completes; the cancelled one can be downloaded again.
        assertTrue(Host.waitFor(() -> song(1).getDownloadStatus() == 4));
        // Once finished, song 1 leaves the downloading list.
        assertEquals(0, count(main.findViewById(R.id.rvDownloading)));

        // Back leaves the downloads screen so the all-songs tab can be reached again.
        main.onBackPressed();
        Host.settle();
        // Row 1 was cancelled earlier, yet its download option still works and the file appears at
        // getDesiredPath.
        choose(tab(main, 1, R.id.rvSongs), 1, R.string.title_song_option_add_to_download);
        assertTrue(Host.waitFor(() -> song(2).getDownloadStatus() == 4));
        assertTrue(new File(song(2).getDesiredPath()).exists());
    }

    @Test
    public void afterLowMemoryPausesTheDownloadsTheNextOneStillRuns() throws Exception {
        final MainActivity main = startMain();
        final RecyclerView songs = tab(main, 1, R.id.rvSongs);
        final String proxyPort = System.getProperty("http.proxyPort");
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
            choose(songs, 0, R.string.title_song_option_add_to_download);
            // Status 1 right after choosing shows the transfer began before the stalled proxy held
            // it.
            assertEquals(1, song(1).getDownloadStatus());
            // onLowMemory is called directly on the running service; after settling, the held
            // transfer has status 3.
            Host.service(DownloadService.class).onLowMemory();
            Host.settle();
            assertEquals(3, song(1).getDownloadStatus());
            System.setProperty("http.proxyPort", proxyPort);
        }
        // With the proxy back, a new download for row 1 completes, so the service still takes work
        // after pausing on low memory.
        choose(songs, 1, R.string.title_song_option_add_to_download);
        assertTrue(Host.waitFor(() -> song(2) != null && song(2).getDownloadStatus() == 4));
    }

    @Test
    public void pastTheFreeLimitTheDialogRefusesUntilRateNowLiftsIt() {
        // Two songs downloaded and one removed before: only the first two count.
        stored(41, 4);
        // These entries exist before the activity starts, so the limit check sees them from the
        // first download.
        stored(42, 4);
        stored(43, -1);
        final MainActivity main = startMain();
        final RecyclerView songs = tab(main, 1, R.id.rvSongs);
        choose(songs, 0, R.string.title_song_option_add_to_download);
        // With two stored entries at status 4, one more download is allowed.
        assertTrue(Host.waitFor(() -> song(1) != null && song(1).getDownloadStatus() == 4));

        choose(songs, 1, R.string.title_song_option_add_to_download);
        // The next download opens the limit dialog; No thanks closes it and leaves the app
        // unrated.
        limitDialog(main).findViewById(R.id.btNoThanks).performClick();
        Host.settle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("DownloadLimitDialog"));
        assertFalse(Appli.getInstance().isAppRated());

        choose(songs, 1, R.string.title_song_option_add_to_download);
        limitDialog(main).findViewById(R.id.btRateNow).performClick();
        Host.settle();
        // Rate now starts an activity whose data is a market details URI and dismisses the dialog.
        assertTrue(Host.nextStartedActivity().getData().toString().startsWith("market://details?id="));
        assertNull(main.getSupportFragmentManager().findFragmentByTag("DownloadLimitDialog"));

        choose(songs, 1, R.string.title_song_option_add_to_download);
        // After Rate now, the same download goes through.
        assertTrue(Host.waitFor(() -> song(2) != null && song(2).getDownloadStatus() == 4));
    }

    /**
     * Finds the limit dialog by its fragment tag on the activity's manager. It also checks that
     * song 2 has no box entry, so a refused download stores nothing.
     */
    private static View limitDialog(MainActivity main) {
        final android.support.v4.app.DialogFragment dialog = (android.support.v4.app.DialogFragment)
                main.getSupportFragmentManager().findFragmentByTag("DownloadLimitDialog");
        assertNotNull("no limit dialog", dialog);
        assertNull(song(2));
        return dialog.getView();
    }

    /**
     * Puts a Song holding only an id and a download status into the box.
     */
    private static void stored(long id, int status) {
        final Song song = new Song();
        song.setSongId(id);
        song.setDownloadStatus(status);
        Appli.getInstance().getSongBox().put(song);
    }

    /**
     * Reads straight from the box on each call, so it reflects the latest writes; callers that
     * wait check for null first.
     */
    private static Song song(long id) {
        return Appli.getInstance().getSongBox().get(id);
    }

    /**
     * Selects the tab by index on tabsMain and waits until the list with that id has at least one
     * row.
     */
    private static RecyclerView tab(MainActivity main, int tab, int listId) {
        ((TabLayout) main.findViewById(R.id.tabsMain)).getTabAt(tab).select();
        return waitForRows(main, listId, 1);
    }

    /**
     * The row must be laid out, or findViewHolderForAdapterPosition gives null.
     */
    private static String title(RecyclerView list, int position) {
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView
                .findViewById(R.id.tvSongTitle)).getText().toString();
    }

    /** Whether the list's fragment shows its empty message (the expanded player may cover the screen). */
    private static boolean message(RecyclerView list) {
        // The message view is looked up in the list's parent, next to the list.
        return ((View) list.getParent()).findViewById(R.id.tvMessage).getVisibility() == View.VISIBLE;
    }

    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle();
    }

    /** Opens the row's options popup and picks the item with that title. */
    private static void choose(RecyclerView list, int row, int title) {
        tapRow(list, row, R.id.ibtOptions);
        // The popup sits in its own window, so its menu is in the last view of
        // WindowManagerGlobal's private mViews list.
        final List<View> windows = ReflectionHelpers.getField(WindowManagerGlobal.getInstance(), "mViews");
        final ListView menu = listIn(windows.get(windows.size() - 1));
        final String text = Host.app().getString(title);
        // Items are matched on the string resource's text against each MenuItem title, and the
        // first match is clicked.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (text.equals(((MenuItem) menu.getAdapter().getItem(i)).getTitle().toString())) {
                menu.performItemClick(null, i, 0);
                Host.settle();
                return;
            }
        }
        // With no matching item the test fails and names the missing text.
        fail("popup has no " + text);
    }

    /**
     * Depth-first search for the first ListView. A view that is not a ViewGroup ends the loop at
     * once, and null means none was found.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            final ListView found = listIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}

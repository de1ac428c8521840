/*
 * Starts MainActivity, plays a song from the all-songs tab, and checks that the player fragment
 * tagged PLAYER, PlayerService's MediaPlayer, the notification and the sliding panel stay in step.
 * Each test calls playSong first, because it sets mMain and mQueue, which the other helpers read.
 * The MediaPlayer comes from PlayerService's private mPlayer field, and the current song and queue
 * from the view model PlayerFactory gives for the player fragment. Checks wait through
 * Host.waitFor, since playback and panel moves finish on later frames.
 */
package com.drareno.drareno;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.drareno.drareno.activities.MainActivity;
import com.drareno.drareno.data.player.PlayerFactory;
import com.drareno.drareno.fragments.MainTabsFragment;
import com.drareno.drareno.models.Song;
import com.drareno.drareno.services.PlayerService;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Tapping a song plays its list in PlayerService; the player's controls, the notification and the
 * favourite / playlist buttons; back while the player is expanded.
 */
public class PlayerTest extends AppTestBase {

    /**
     * Set by playSong; helpers that read it need playSong to have run.
     */
    private MainActivity mMain;
    /**
     * The queue as the player's view model holds it after the tap; assertPlays(mQueue.get(row))
     * ties row indexes to queue positions.
     */
    private List<Song> mQueue;

    /** From the launcher, taps that row of the all-songs tab; it plays with the list as queue. */
    private void playSong(int row) {
        mMain = startMain();
        ((MainTabsFragment) mMain.getSupportFragmentManager().findFragmentById(R.id.flContent)).selectTab(1);
        // Waiting for three rows makes rows 0 to 2 exist for the tests that tap or skip through
        // them.
        tapRow(waitForRows(mMain, R.id.rvSongs, 3), row, 0);
        assertTrue("song did not start", Host.waitFor(() -> mediaPlayer() != null && mediaPlayer().isPlaying()));
        mQueue = PlayerFactory.getViewModel(mMain.getSupportFragmentManager().findFragmentByTag("PLAYER"))
                .getPlayList().getValue().getSongs();
        assertPlays(mQueue.get(row));
        assertPanel(PanelState.EXPANDED);
    }

    private MediaPlayer mediaPlayer() {
        final PlayerService service = Host.service(PlayerService.class);
        // Gives null when the service is not running, for example after the notification is swiped
        // away.
        return service == null ? null : ReflectionHelpers.getField(service, "mPlayer");
    }

    private <T extends View> T player(int id) {
        // Searches inside the player fragment's view, so ids also used in list rows, such as
        // tvSongTitle, resolve to the player's views.
        return mMain.getSupportFragmentManager().findFragmentByTag("PLAYER").getView().findViewById(id);
    }

    private SlidingUpPanelLayout panel() {
        return mMain.findViewById(R.id.suplPlayer);
    }

    /** Lets the host's frames run until the panel rests in that state. */
    private void assertPanel(PanelState state) {
        Host.waitFor(() -> panel().getPanelState() == state);
        assertEquals(state, panel().getPanelState());
    }

    private Song current() {
        return PlayerFactory.getViewModel(mMain.getSupportFragmentManager().findFragmentByTag("PLAYER"))
                .getCurrentSong().getValue();
    }

    private Notification notification() {
        // Reads the notification posted under id 10 from the shadow NotificationManager; it is
        // null if none is posted.
        return shadowOf((NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(10);
    }

    /** Waits until the song plays and is the model's current one. */
    private void assertPlays(Song song) {
        // Matches the current song by id and requires the MediaPlayer to be playing.
        assertTrue("did not play " + song.getSongTitle(), Host.waitFor(() -> current() != null
                && song.getSongId().equals(current().getSongId()) && mediaPlayer().isPlaying()));
        assertEquals(DataSource.toDataSource(song.getPlayableFileAddress()), shadowOf(mediaPlayer()).getDataSource());
    }

    @Test
    public void playTapPlaysQueueAndExpands() {
        playSong(1);
        final Song second = mQueue.get(1);
        assertEquals("Love Frequency", second.getSongTitle());
        assertTrue(mQueue.size() >= 3);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(mediaPlayer()).getState());
        assertEquals(second.getSongTitle(), ((Toolbar) mMain.findViewById(R.id.toolbar)).getTitle().toString());
        // The total time label fills in only after the track is prepared, so it is awaited.
        assertTrue(Host.waitFor(() -> "3:00".equals(((TextView) player(R.id.tvTotal)).getText().toString())));
        assertEquals(second.getSongTitle(), ((TextView) player(R.id.tvSongTitle)).getText().toString());
        assertEquals(Host.TRACK_MILLIS, ((SeekBar) player(R.id.seekbar)).getMax());
        final Notification notification = notification();
        assertNotNull(notification);
        // Action 1 is play/pause and reads Pause while playing; the other tests use action 0 for
        // previous and action 2 for next.
        assertEquals(3, notification.actions.length);
        assertEquals("Pause", notification.actions[1].title.toString());
        assertEquals(second.getSongTitle(), notification.extras.getString(Notification.EXTRA_TITLE));

        // Back while expanded collapses the panel and brings the section title back.
        mMain.onBackPressed();
        assertPanel(PanelState.COLLAPSED);
        assertEquals("HD Melody", ((Toolbar) mMain.findViewById(R.id.toolbar)).getTitle().toString());
        // Back only collapsed the panel; the activity keeps running.
        assertFalse(mMain.isFinishing());
    }

    @Test
    public void controlsReachThePlayer() {
        playSong(1);
        player(R.id.ibtPlayPause).performClick();
        assertTrue(Host.waitFor(() -> shadowOf(mediaPlayer()).getState() == ShadowMediaPlayer.State.PAUSED));
        player(R.id.ibtPlayPause).performClick();
        assertTrue(Host.waitFor(() -> mediaPlayer().isPlaying()));

        player(R.id.ibtNext).performClick();
        assertPlays(mQueue.get(2));
        assertEquals(mQueue.get(2).getSongTitle(), ((TextView) player(R.id.tvSongTitle)).getText().toString());
        // Previous walks back one queue position per click.
        player(R.id.ibtPrev).performClick();
        assertPlays(mQueue.get(1));
        player(R.id.ibtPrev).performClick();
        assertPlays(mQueue.get(0));
        // Previous on the first song stays on it.
        player(R.id.ibtPrev).performClick();
        Host.settle();
        assertPlays(mQueue.get(0));

        final SeekBar seekBar = player(R.id.seekbar);
        // The listener is read from SeekBar's private field so the test can drive a drag: start
        // tracking, set the progress, then stop tracking.
        final SeekBar.OnSeekBarChangeListener listener = ReflectionHelpers.getField(seekBar, "mOnSeekBarChangeListener");
        listener.onStartTrackingTouch(seekBar);
        seekBar.setProgress(60_000);
        listener.onStopTrackingTouch(seekBar);
        assertTrue(Host.waitFor(() -> mediaPlayer().getCurrentPosition() >= 60_000));
        // The position must land at 60000 or later but below 62000, which leaves room for playback
        // after the seek.
        assertTrue(mediaPlayer().getCurrentPosition() < 62_000);
    }

    @Test
    public void notificationActionsAndSwipeAway() throws Exception {
        playSong(1);
        pauseFromNotification();
        // After the notification pause, action 1 resumes playback.
        notification().actions[1].actionIntent.send();
        assertTrue(Host.waitFor(() -> mediaPlayer().isPlaying()));
        notification().actions[2].actionIntent.send();
        assertPlays(mQueue.get(2));
        assertEquals(mQueue.get(2).getSongTitle(), notification().extras.getString(Notification.EXTRA_TITLE));
        notification().actions[0].actionIntent.send();
        assertPlays(mQueue.get(1));

        // Only a paused player's notification can be swiped away; a song tapped afterwards plays.
        player(R.id.ibtPlayPause).performClick();
        assertTrue(Host.waitFor(() -> !mediaPlayer().isPlaying()));
        // As on a device, a released player refuses stop(); the service still gives up the audio focus.
        shadowOf(mediaPlayer()).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        // The service is kept before the swipe so it can be compared with the listener that gave
        // up audio focus.
        final PlayerService service = Host.service(PlayerService.class);
        // The delete intent is what a swipe-away sends.
        notification().deleteIntent.send();
        Host.settle();
        // The service has stopped, yet it still abandoned focus as its own listener.
        assertNull(Host.service(PlayerService.class));
        assertSame(service, shadowOf((AudioManager) Host.app().getSystemService(Context.AUDIO_SERVICE))
                .getLastAbandonedAudioFocusListener());
        assertPanel(PanelState.HIDDEN);
        // Tapping a row after the swipe starts a new service and plays that row.
        tapRow(mMain.findViewById(R.id.rvSongs), 0, 0);
        assertTrue(Host.waitFor(() -> mediaPlayer() != null));
        assertPlays(mQueue.get(0));
    }

    @Test
    public void carouselCentresTheCurrentAlbumAndOneNextOrSwipeChangesTheSongOnce() throws Exception {
        playSong(0);
        final RecyclerView albums = player(R.id.rvAlbumArt);
        // The first album starts centred.
        assertRestsCentred(albums, 0);
        // Next from the notification also moves the carousel by one album.
        notification().actions[2].actionIntent.send();
        assertRestsCentred(albums, 1);
        // Scrolling by one item width acts as a swipe to the next album and song.
        albums.smoothScrollBy(albums.getChildAt(0).getWidth(), 0);
        assertRestsCentred(albums, 2);
        // A flick too short to reach the next album settles back and keeps the song.
        albums.smoothScrollBy(albums.getChildAt(0).getWidth() / 3, 0);
        assertRestsCentred(albums, 2);
    }

    /** Past the player's swipe pause, the carousel is at rest with that album in its middle, and its song plays. */
    private void assertRestsCentred(RecyclerView albums, int position) {
        Host.waitFor(() -> albums.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
        // Advancing the main looper by one second passes the player's swipe pause before the
        // position is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Host.settle();
        assertEquals(RecyclerView.SCROLL_STATE_IDLE, albums.getScrollState());
        // The child under the carousel's centre point is the one treated as current.
        final View middle = albums.findChildViewUnder(albums.getWidth() / 2f, albums.getHeight() / 2f);
        assertEquals(position, albums.getChildAdapterPosition(middle));
        // Centres are compared with integer division on both sides.
        assertEquals(albums.getWidth() / 2, (middle.getLeft() + middle.getRight()) / 2);
        assertPlays(mQueue.get(position));
    }

    /** Pauses through the notification and waits until it has left the foreground, showing Play. */
    private void pauseFromNotification() throws Exception {
        notification().actions[1].actionIntent.send();
        // Waits for several conditions together: playback stopped, the service out of the
        // foreground, and action 1 relabelled Play.
        assertTrue(Host.waitFor(() -> !mediaPlayer().isPlaying() && notification() != null
                && shadowOf(Host.service(PlayerService.class)).isForegroundStopped()
                && "Play".equals(notification().actions[1].title.toString())));
    }

    @Test
    public void favouriteAndPlaylistButtonsWriteTheBox() {
        playSong(1);
        final long id = mQueue.get(1).getSongId();
        player(R.id.ibtFavourite).performClick();
        // The button writes the box immediately, with no wait.
        assertTrue(Appli.getInstance().getSongBox().get(id).getIsFavourite());
        player(R.id.ibtFavourite).performClick();
        assertFalse(Appli.getInstance().getSongBox().get(id).getIsFavourite());

        player(R.id.ibtAddToPlayList).performClick();
        assertTrue(Appli.getInstance().getSongBox().get(id).getIsInPlayList());
        // Adding to the playlist sets the playlist flag and leaves favourite off.
        assertFalse(Appli.getInstance().getSongBox().get(id).getIsFavourite());

        // The rate button asks through the rate dialog.
        player(R.id.ibtRate).performClick();
        Host.settle();
        // The rate dialog is a child fragment of the player fragment, under the same tag as the
        // download limit dialog.
        final View rateDialog = mMain.getSupportFragmentManager().findFragmentByTag("PLAYER")
                .getChildFragmentManager().findFragmentByTag("DownloadLimitDialog").getView();
        assertEquals(mMain.getString(R.string.msg_love_app),
                ((TextView) rateDialog.findViewById(R.id.tvMessage)).getText().toString());
        rateDialog.findViewById(R.id.btNoThanks).performClick();
        Host.settle();

        // The expanded player's menu item shows the playlist tab with the song.
        mMain.onOptionsItemSelected(((Toolbar) mMain.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_playlist));
        // The menu item collapses the panel and moves the pager to item 2.
        assertPanel(PanelState.COLLAPSED);
        assertEquals(2, ((ViewPager) mMain.findViewById(R.id.vpMain)).getCurrentItem());
        final RecyclerView playlist = waitForRows(mMain, R.id.rvFavouriteSongs, 1);
        assertEquals(1, count(playlist));
        // Scrolling to the row makes sure its view holder exists before its title is read.
        playlist.scrollToPosition(0);
        Host.settle();
        assertEquals(mQueue.get(1).getSongTitle(), ((TextView) playlist.findViewHolderForAdapterPosition(0)
                .itemView.findViewById(R.id.tvSongTitle)).getText().toString());
    }
}

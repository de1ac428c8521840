/*
 * Drives the app from launch through its browsing screens and checks the rows each paged list
 * loads from the HTTP server reached through the system proxy. Each test starts at MainActivity
 * via startMain, acts through views, menus and navigation items, and waits with Host.waitFor or
 * Host.settle for asynchronous loads. Failures are produced by pointing the http.proxyPort
 * property at a local peer that errors or hangs up, after draining OkHttp's pooled connections.
 * The property is restored before a refresh. Reflection reaches private parts: the refresh
 * listener, the OkHttpClient behind REST_API.API, and a view model's executor.
 */
package com.drareno.drareno;

import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.arch.paging.PagedListAdapter;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.drareno.drareno.activities.MainActivity;
import com.drareno.drareno.activities.SearchActivity;
import com.drareno.drareno.activities.SongsSearchActivity;
import com.drareno.drareno.data.REST_API;
import com.drareno.drareno.data.artists.ArtistsViewModel;
import com.drareno.drareno.data.songs.SongsViewModel;
import com.drareno.drareno.fragments.SongsFragment;
import com.drareno.drareno.models.NetworkRequest;
import com.drareno.drareno.models.Artist;
import com.drareno.drareno.models.Song;
import com.drareno.drareno.services.PlayerService;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpServer;

import host.Host;
import okhttp3.ConnectionPool;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Artists by letter, all songs, categories, song search, artist search, against the stand-in
 * server; a failed call, and a page that arrives after its screen has gone.
 */
public class BrowseTest extends AppTestBase {

    /**
     * The 22 artists starting with M, in the order the list shows them. The order ignores case,
     * since MC Alpha follows Marble Crew. Twenty-two is more than one 20-row page, so matching all
     * of them proves a second page loaded.
     */
    private static final List<String> M_ARTISTS = Arrays.asList("Magnet Voice", "Main Block", "Mango Street",
            "Maple Rhymes", "Marble Crew", "MC Alpha", "Meadow Lyric", "Mellow Drift", "Mercury Rise", "Metro Flow",
            "Midnight Echo", "Mighty Verse", "Minor Key", "Mint Cadence", "Mirror Lane", "Monday Spark",
            "Mosaic Tone", "Moss Avenue", "Motion Kid", "Mural Sound", "Murmur Jay", "Mystic Beat");

    @Test
    public void letterTabListsThatLettersArtistsPagedAndRefreshStartsAgain() {
        final MainActivity main = startMain();
        // The first three names show that names starting with digits sort before letters.
        RecyclerView list = waitForRows(main, R.id.rvAlbums, 20);
        assertEquals(Arrays.asList("2 Step Theory", "5th Street Poet", "Amber Wave"), names(list).subList(0, 3));

        ((TabLayout) main.findViewById(R.id.alphabetTabs)).getTabAt(1 + 'M' - 'A').select();
        // Two pages: the second loads as the first one's rows are bound.
        assertTrue(Host.waitFor(() -> names(main.findViewById(R.id.rvAlbums)).equals(M_ARTISTS)));
        list = main.findViewById(R.id.rvAlbums);
        // Binding the last row would ask for another page if one existed; the unchanged names show
        // none followed.
        list.scrollToPosition(21);
        Host.settle();
        assertEquals(M_ARTISTS, names(list));

        // Kept so that, after the refresh, the test can tell the adapter received a new PagedList
        // rather than more rows on the old one.
        final Object shown = ((PagedListAdapter<?, ?>) list.getAdapter()).getCurrentList();
        final SwipeRefreshLayout refresh = (SwipeRefreshLayout) list.getParent();
        // Calls the layout's private listener directly, as a swipe would, because
        // setRefreshing(true) alone does not notify it.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        final RecyclerView albums = list;
        assertTrue(Host.waitFor(() -> ((PagedListAdapter<?, ?>) albums.getAdapter()).getCurrentList() != shown
                && count(albums) >= 20 && !refresh.isRefreshing()));
        // After a refresh only the first 20 rows are awaited, so only those names are compared.
        assertEquals(M_ARTISTS.subList(0, 20), names(list).subList(0, 20));

        // A letter without artists shows the empty message.
        ((TabLayout) main.findViewById(R.id.alphabetTabs)).getTabAt(1 + 'Q' - 'A').select();
        // The message view is looked up under the refresh layout's parent, not inside the list.
        final TextView message = ((View) refresh.getParent()).findViewById(R.id.tvMessage);
        assertTrue(Host.waitFor(() -> count(albums) == 0 && message.isShown() && !refresh.isRefreshing()));
        assertEquals(main.getString(R.string.no_records_found), message.getText().toString());
    }

    @Test
    public void songsTabPagesAllSongsOnScroll() {
        final MainActivity main = startMain();
        ((TabLayout) main.findViewById(R.id.tabsMain)).getTabAt(1).select();
        RecyclerView list = waitForRows(main, R.id.rvSongs, 40);
        Host.settle();
        // Settling before counting shows that no further page arrives without scrolling.
        assertEquals(40, count(list));
        assertEquals("Love on the Corner", names(list).get(0));
        // Binding row 39 asks for the next page, which adds 10 rows for a total of 50.
        list.scrollToPosition(39);
        list = waitForRows(main, R.id.rvSongs, 50);
        assertEquals(50, count(list));
        assertEquals("Slow Motion", names(list).get(49));
    }

    @Test
    public void aNextPageThatFailedIsAskedAgainOnRefreshBelowTheRowsShown() throws IOException {
        final MainActivity main = startMain();
        ((TabLayout) main.findViewById(R.id.tabsMain)).getTabAt(1).select();
        final RecyclerView list = waitForRows(main, R.id.rvSongs, 40);
        final Object shown = ((PagedListAdapter<?, ?>) list.getAdapter()).getCurrentList();
        // Reaches the SongsFragment inside the tab fragment's child manager to get its
        // SongsViewModel, and from it the NetworkRequest that reports the load state and error
        // code.
        final NetworkRequest request = ViewModelProviders.of(main.getSupportFragmentManager()
                .findFragmentById(R.id.flContent).getChildFragmentManager().getFragments().stream()
                .filter(fragment -> fragment instanceof SongsFragment).findFirst().get())
                .get(SongsViewModel.class).getNetworkRequest().getValue();
        // The host answers the third page with a server error.
        final String port = System.getProperty("http.proxyPort");
        // Port 0 lets the system pick a free port. Every request is answered with status 500 and,
        // because the length is -1, no body.
        final HttpServer failing = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        switchProxy(String.valueOf(failing.getAddress().getPort()));
        list.scrollToPosition(39);
        // The loader sets the code before it keeps the load for a retry: wait for both.
        assertTrue(Host.waitFor(() -> request.getCode() == 500 && !request.isLoading()
                && ReflectionHelpers.getField(request, "retry") != null));
        // The failed page adds no rows, so the 40 already shown remain.
        assertEquals(40, count(list));

        switchProxy(port);
        failing.stop(0);
        // After the failure, a refresh retries the missing page instead of reloading. The count
        // reaches 50 while the PagedList stays the same instance.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(list.getParent(), "mListener").onRefresh();
        assertTrue(Host.waitFor(() -> count(list) == 50));
        assertSame(shown, ((PagedListAdapter<?, ?>) list.getAdapter()).getCurrentList());
    }

    @Test
    public void categoryListsItsArtistsThenAnArtistsSongsAndBackAsCoded() {
        final MainActivity main = startMain();
        final Toolbar toolbar = main.findViewById(R.id.toolbar);
        // Selects the drawer item directly, without opening the drawer.
        main.onNavigationItemSelected(StartTest.navItem(main, R.id.navCategories));
        final RecyclerView categories = waitForRows(main, R.id.rvCategories, 4);
        assertEquals(4, count(categories));
        assertEquals("Categories", toolbar.getTitle().toString());
        // Row 0 is the category whose name becomes the title; a child id of 0 taps the whole row.
        tapRow(categories, 0, 0);
        assertEquals("Hip Hop", toolbar.getTitle().toString());

        // The category lists 22 artists. Finding River Stone but not Amber Wave, which the home
        // list shows first, proves the list is filtered by category.
        assertTrue(Host.waitFor(() -> count(main.findViewById(R.id.rvAlbums)) == 22));
        RecyclerView artists = main.findViewById(R.id.rvAlbums);
        assertTrue(names(artists).contains("River Stone"));
        assertFalse(names(artists).contains("Amber Wave"));
        // Looked up by name, because its position depends on the list's sorting.
        tapRow(artists, names(artists).indexOf("MC Alpha"), 0);
        assertEquals("MC Alpha", toolbar.getTitle().toString());
        final RecyclerView songs = waitForRows(main, R.id.rvSongs, 24);
        // Binding the last of 24 rows shows no further page follows.
        songs.scrollToPosition(23);
        Host.settle();
        assertEquals(24, count(songs));

        // The songs carry the artist fragment's tag: back checks Home and shows the app's name.
        main.onBackPressed();
        Host.settle();
        assertEquals("HD Melody", toolbar.getTitle().toString());
        assertTrue(StartTest.navItem(main, R.id.navHome).isChecked());
        artists = waitForRows(main, R.id.rvAlbums, 22);
        assertTrue(names(artists).contains("MC Alpha"));
    }

    @Test
    public void aPageArrivingAfterItsScreenHasGoneChangesNothing() throws InterruptedException {
        final MainActivity main = startMain();
        main.onNavigationItemSelected(StartTest.navItem(main, R.id.navCategories));
        waitForRows(main, R.id.rvCategories, 4).findViewHolderForAdapterPosition(0).itemView.performClick();
        // Runs the pending transaction now, so flContent holds the category fragment whose view
        // model is read next.
        main.getSupportFragmentManager().executePendingTransactions();
        // The second page waits on the fetch executor until the screen has gone.
        final ExecutorService executor = ReflectionHelpers.getField(ViewModelProviders.of(
                main.getSupportFragmentManager().findFragmentById(R.id.flContent)).get(ArtistsViewModel.class), "mExecutor");
        // The queued task stays blocked on this latch until after back is pressed.
        final CountDownLatch slowNetwork = new CountDownLatch(1);
        executor.execute(() -> {
            try {
                slowNetwork.await();
            } catch (InterruptedException e) {
                // Restores the interrupt flag that catching the exception cleared.
                Thread.currentThread().interrupt();
            }
        });
        final RecyclerView artists = waitForRows(main, R.id.rvAlbums, 20);
        // Kept to check that the late page does not grow the list the screen was showing.
        final List<?> firstPage = ((PagedListAdapter<?, ?>) artists.getAdapter()).getCurrentList();

        main.onBackPressed();
        slowNetwork.countDown();
        // True only if the executor was shut down and all its tasks, the delayed fetch included,
        // finished within 10 seconds.
        assertTrue(executor.awaitTermination(10, TimeUnit.SECONDS));
        Host.settle();
        // Still 20, so the late page was not appended to the first page's list.
        assertEquals(20, firstPage.size());
    }

    @Test
    public void songSearchListsMatchesClearsAndTappingPlaysAndCloses() {
        final MainActivity main = startMain();
        final Toolbar mainToolbar = main.findViewById(R.id.toolbar);
        // performIdentifierAction reports whether the item was handled. MainTabsFragment's handler
        // returns true for this id after launching song search.
        assertTrue(mainToolbar.getMenu().performIdentifierAction(R.id.action_search_songs, 0));
        final Activity search = Host.follow();
        assertTrue(search instanceof SongsSearchActivity);
        assertEquals("Search", ((Toolbar) search.findViewById(R.id.toolbar)).getTitle().toString());

        // The keyword "love" yields 22 songs, each with "love" in its title regardless of case.
        final SearchView searchView = submit(search, "love");
        assertTrue(Host.waitFor(() -> count(search.findViewById(R.id.rvSongs)) == 22));
        final RecyclerView list = search.findViewById(R.id.rvSongs);
        assertTrue(names(list).stream().allMatch(name -> name.toLowerCase().contains("love")));

        // Tapping a result starts the player service and finishes the search screen.
        tapRow(list, 0, 0);
        assertTrue(Host.waitFor(() -> Host.service(PlayerService.class) != null));
        assertTrue(search.isFinishing());

        // search_close_btn is the SearchView's clear button. The query empties even though the
        // activity is already finishing.
        searchView.findViewById(R.id.search_close_btn).performClick();
        assertEquals("", searchView.getQuery().toString());
    }

    @Test
    public void artistSearchListsTheArtistAndItsSongs() {
        final MainActivity main = startMain();
        SearchActivity.launchWith(main);
        final Activity search = Host.follow();
        assertTrue(search instanceof SearchActivity);
        assertEquals("Search", ((Toolbar) search.findViewById(R.id.toolbar)).getTitle().toString());
        submit(search, "stone");
        assertTrue(Host.waitFor(() -> names(search.findViewById(R.id.rvAlbums)).equals(
                Collections.singletonList("River Stone"))));

        tapRow(search.findViewById(R.id.rvAlbums), 0, 0);
        assertEquals("River Stone", ((Toolbar) search.findViewById(R.id.toolbar)).getTitle().toString());
        // Two songs; settling afterwards shows no further page arrives.
        final RecyclerView songs = waitForRows(search, R.id.rvSongs, 2);
        Host.settle();
        assertEquals(2, count(songs));

        search.onBackPressed();
        Host.settle();
        assertEquals("Search", ((Toolbar) search.findViewById(R.id.toolbar)).getTitle().toString());
        assertTrue(((Toolbar) search.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search).isVisible());
        assertTrue(search.findViewById(R.id.rvAlbums).isShown());
    }

    @Test
    public void failedCallShowsTheMessageStopsTheSpinnerAndRefreshRecovers() throws IOException {
        final String port = System.getProperty("http.proxyPort");
        // A local peer that hangs up on every request (a refused port would make the JDK try direct).
        final ServerSocket hangUp = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        // Runs until hangUp.close() makes accept throw, which ends the thread.
        new Thread(() -> {
            try {
                while (true) {
                    hangUp.accept().close();
                }
            } catch (IOException closed) {
                // the test is over
            }
        }).start();
        // From here, new connections go to the peer that hangs up.
        System.setProperty("http.proxyPort", String.valueOf(hangUp.getLocalPort()));
        // Kept-alive connections to the server would still answer: end them, before and after
        // the start's own loads.
        final ConnectionPool pool = connectionPool();
        pool.evictAll();
        final MainActivity main = startMain();
        pool.evictAll();
        main.onNavigationItemSelected(StartTest.navItem(main, R.id.navCategories));
        Host.settle();
        final SwipeRefreshLayout refresh = main.findViewById(R.id.refreshLayout);
        final TextView message = main.findViewById(R.id.tvMessage);
        // Waits until the message is visible and the spinner has stopped, since the two can change
        // at different moments.
        assertTrue(Host.waitFor(() -> message.getVisibility() == View.VISIBLE && !refresh.isRefreshing()));
        assertEquals(0, count(main.findViewById(R.id.rvCategories)));
        assertTrue(message.isShown());
        // The text follows the connectivity, and the device is online.
        assertEquals(main.getString(R.string.no_records_found), message.getText().toString());

        // Restored before the refresh so the next load reaches the server again; closing the
        // socket also ends the accept thread.
        System.setProperty("http.proxyPort", port);
        hangUp.close();
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(refresh, "mListener").onRefresh();
        // Four categories and a stopped spinner show the refresh recovered.
        assertTrue(Host.waitFor(() -> count(main.findViewById(R.id.rvCategories)) == 4 && !refresh.isRefreshing()));
        assertFalse(message.isShown());
    }

    /** The app's pool of kept-alive connections, which stay with the proxy they were opened through. */
    private static ConnectionPool connectionPool() {
        return client().connectionPool();
    }

    private static OkHttpClient client() {
        // REST_API.API is a Retrofit interface proxy. Its invocation handler's this$0 field holds
        // the Retrofit instance, whose call factory is the app's OkHttpClient.
        return (OkHttpClient) ((Retrofit) ReflectionHelpers.getField(
                Proxy.getInvocationHandler(REST_API.API), "this$0")).callFactory();
    }

    /**
     * Points the app's calls at the proxy on that port. A call still running would hand its
     * connection to the old proxy back to the pool, so this waits until none runs and none is left.
     */
    private static void switchProxy(String port) {
        System.setProperty("http.proxyPort", port);
        final OkHttpClient client = client();
        // Evicts on every poll, because a call that has just finished can return an idle
        // connection to the pool. The wait ends only when no call is running and the pool is
        // empty.
        assertTrue(Host.waitFor(() -> {
            final boolean idle = client.dispatcher().runningCallsCount() == 0;
            client.connectionPool().evictAll();
            return idle && client.connectionPool().connectionCount() == 0;
        }));
    }

    private static SearchView submit(Activity activity, String keyword) {
        final MenuItem item = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        // Expands the search item first, as a tap would, so its SearchView is showing.
        item.expandActionView();
        final SearchView searchView = (SearchView) item.getActionView();
        // Passing true submits the query, which reaches onQueryTextSubmit just as pressing enter
        // would.
        searchView.setQuery(keyword, true);
        Host.settle();
        return searchView;
    }

    /** The names in the list's loaded pages, in order; empty without a list. */
    private static List<String> names(RecyclerView list) {
        final List<String> names = new ArrayList<>();
        // Returns an empty list while the list, its adapter or its first PagedList is not there
        // yet, so waitFor predicates can poll it safely.
        if (list == null || list.getAdapter() == null
                || ((PagedListAdapter<?, ?>) list.getAdapter()).getCurrentList() == null) {
            return names;
        }
        for (Object item : ((PagedListAdapter<?, ?>) list.getAdapter()).getCurrentList()) {
            // Artist rows contribute their artist name; every other item is read as a Song and
            // contributes its title.
            names.add(item instanceof Artist ? ((Artist) item).getArtistName() : ((Song) item).getSongTitle());
        }
        return names;
    }
}

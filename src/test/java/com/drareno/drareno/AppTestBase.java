package com.drareno.drareno;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.drareno.drareno.activities.MainActivity;
import com.drareno.drareno.data.player.PlayerFactory;
import com.drareno.drareno.services.PlayerService;
import com.drareno.drareno.utils.Utils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

import host.Host;
import host.HostVisualizer;

import static org.junit.Assert.assertTrue;

/**
 * Each test starts as a fresh process of the app with the host's part done by Host.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostVisualizer.class)
public abstract class AppTestBase {

    private String mProxyHost;
    private String mProxyPort;

    @Before
    public void startHost() {
        mProxyHost = System.getProperty("http.proxyHost");
        mProxyPort = System.getProperty("http.proxyPort");
        Host.start();
    }

    @After
    public void endProcess() throws InterruptedException {
        final boolean played = Host.service(PlayerService.class) != null;
        Host.stopServices();
        if (played) {
            // The player's progress loops poll once a second; let them see the end.
            Thread.sleep(1100);
        }
        // The sandbox keeps static state between tests; a new process would not.
        ReflectionHelpers.setStaticField(EventBus.class, "defaultInstance", null);
        ReflectionHelpers.setStaticField(PlayerFactory.class, "sViewModel", null);
        Utils.isCategoryClicked = false;
        restore("http.proxyHost", mProxyHost);
        restore("http.proxyPort", mProxyPort);
    }

    private static void restore(String key, String value) {
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }

    /** From the launcher: grant the permissions, choose non-personalised ads, reach MainActivity. */
    protected MainActivity startMain() {
        final Activity splash = Host.launch();
        Host.answerPermissions(splash, true);
        final Activity consent = Host.follow();
        consent.findViewById(R.id.btNonPersonalized).performClick();
        return (MainActivity) Host.follow();
    }

    protected static int count(RecyclerView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Waits until the list shows at least that many rows. */
    protected static RecyclerView waitForRows(Activity activity, int listId, int rows) {
        assertTrue("rows did not load", Host.waitFor(() -> {
            final RecyclerView list = activity.findViewById(listId);
            return list != null && list.isShown() && count(list) >= rows;
        }));
        return activity.findViewById(listId);
    }

    /** Taps the row, scrolling it into view first. */
    protected static void tapRow(RecyclerView list, int position, int childId) {
        list.scrollToPosition(position);
        Host.settle();
        final View row = list.findViewHolderForAdapterPosition(position).itemView;
        (childId == 0 ? row : row.findViewById(childId)).performClick();
        Host.settle();
    }
}

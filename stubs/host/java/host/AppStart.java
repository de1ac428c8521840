/*
 * The README's start command, written for this project: the stand-in server, then the app's
 * launcher activity under Robolectric with Host doing the device's part. Prints and saves each
 * screen it reaches. Not a test: surefire runs it only when named with -Dtest=AppStart.
 */
package host;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.drareno.drareno.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", shadows = HostVisualizer.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        Host.start();
        final Activity splash = Host.launch();
        Host.show(splash, "1-splash");

        Host.answerPermissions(splash, true);
        Activity screen = Host.follow();
        Host.show(screen, "2-consent");
        final View nonPersonalized = screen.findViewById(R.id.btNonPersonalized);
        if (nonPersonalized != null && nonPersonalized.isShown()) {
            nonPersonalized.performClick();
            screen = Host.follow();
        }

        final Activity main = screen;
        Host.waitFor(() -> {
            final RecyclerView artists = main.findViewById(R.id.rvAlbums);
            return artists != null && artists.getAdapter() != null && artists.getAdapter().getItemCount() > 0;
        });
        Host.show(main, "3-home");
    }
}

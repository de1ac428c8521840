/*
 * Stand-in for the device's part of a run under Robolectric, written for this project: it starts
 * the stand-in web server and points the JVM's HTTP proxy at it, answers permission requests as the
 * system's permission screen, follows started activities, starts requested services (and ends those
 * that stop themselves), gives every media data source a playable track, and shows screens as text
 * and PNG. Not part of the app.
 */
package host;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;

import songsite.SongSiteServer;

import static org.robolectric.Shadows.shadowOf;

public final class Host {

    /** Length of every track the host plays. */
    public static final int TRACK_MILLIS = 180_000;

    private static final String PERMISSION_DIALOG = "android.content.pm.action.REQUEST_PERMISSIONS";

    private static SongSiteServer sServer;
    private static final List<ServiceController<? extends Service>> sServices = new ArrayList<>();
    private static final List<Activity> sActivities = new ArrayList<>();

    private Host() {
    }

    /** Starts the stand-in server once per JVM and points the HTTP proxy at it. */
    public static void start() {
        if (sServer == null) {
            sServer = SongSiteServer.start(0);
        }
        sServer.useAsProxy();
        sServices.clear();
        sActivities.clear();
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(TRACK_MILLIS, 0));
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the manifest's launcher activity. */
    public static Activity launch() {
        final Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return startActivity(intent);
    }

    @SuppressWarnings("unchecked")
    public static Activity startActivity(Intent intent) {
        try {
            final Class<? extends Activity> type =
                    (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            final Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            sActivities.add(activity);
            settle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Answers the activity's last permission request, granting all of it when grant is true, as the
     * system's permission screen does: its result goes back to the activity, which ends the request.
     */
    public static void answerPermissions(Activity activity, boolean grant) {
        final ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        final int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            shadowOf(app()).grantPermissions(request.requestedPermissions);
        }
        final Intent result = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        shadowOf(activity).receiveResult(
                activity.getPackageManager().buildRequestPermissionsIntent(request.requestedPermissions),
                Activity.RESULT_OK, result);
        settle();
    }

    /** The next activity that was started, running, or null when none was. */
    public static Activity follow() {
        settle();
        final Intent next = nextStartedActivity();
        return next == null || next.getComponent() == null ? null : startActivity(next);
    }

    /** The next intent the app started an activity with; the system's permission dialog is the host's. */
    public static Intent nextStartedActivity() {
        Intent next;
        do {
            next = shadowOf(app()).getNextStartedActivity();
        } while (next != null && PERMISSION_DIALOG.equals(next.getAction()));
        return next;
    }

    /**
     * Runs what is due on the main looper and the services' part, then lets three frames pass
     * (48 ms), in each of which the views of the activities it started compute their scroll, as
     * drawing does, so that scrolls and slides move on.
     */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        for (int frame = 0; frame < 3; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            for (Activity activity : sActivities) {
                if (!activity.isDestroyed()) {
                    computeScroll(activity.getWindow().getDecorView());
                }
            }
        }
        Intent started;
        while ((started = shadowOf(app()).getNextStartedService()) != null) {
            startService(started);
        }
        for (Iterator<ServiceController<? extends Service>> it = sServices.iterator(); it.hasNext(); ) {
            final ServiceController<? extends Service> controller = it.next();
            if (shadowOf(controller.get()).isStoppedBySelf()) {
                it.remove();
                controller.destroy();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void computeScroll(View view) {
        view.computeScroll();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                computeScroll(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Settles until the condition holds; false when it still does not after ten seconds. */
    public static boolean waitFor(BooleanSupplier condition) {
        final long end = System.currentTimeMillis() + 10_000;
        settle();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
            settle();
        }
        return true;
    }

    /** The running service of that type, or null. */
    public static <T extends Service> T service(Class<T> type) {
        for (ServiceController<? extends Service> controller : sServices) {
            if (type.isInstance(controller.get())) {
                return type.cast(controller.get());
            }
        }
        return null;
    }

    /** Ends every running service, as the system does when the app goes away. */
    public static void stopServices() {
        for (ServiceController<? extends Service> controller : sServices) {
            controller.destroy();
        }
        sServices.clear();
    }

    @SuppressWarnings("unchecked")
    private static void startService(Intent intent) {
        for (ServiceController<? extends Service> controller : sServices) {
            if (controller.get().getClass().getName().equals(intent.getComponent().getClassName())) {
                controller.withIntent(intent).startCommand(0, sServices.size() + 1);
                return;
            }
        }
        try {
            final Class<? extends Service> type =
                    (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            final ServiceController<? extends Service> controller = Robolectric.buildService(type, intent);
            sServices.add(controller);
            controller.create().startCommand(0, 1);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The texts shown on the activity's window, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        final List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Prints the screen's visible text and writes it as target/screen-NAME.png. */
    public static void show(Activity activity, String name) throws IOException {
        final View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
        for (String text : visibleTexts(activity)) {
            System.out.println("   " + text);
        }
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            final Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            final File file = new File("target", "screen-" + name + ".png");
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("   -> " + file.getPath());
        }
    }
}

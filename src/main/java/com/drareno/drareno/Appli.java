/*
 * Keeps one process-wide instance of itself, opens the ObjectBox store once and hands out its Box
 * for Song, and creates the notification channel on Android 8 and later. It also listens on the
 * default EventBus for an AppRatedEvent. A rated event is saved to shared preferences, and
 * isAppRated reads that flag back.
 */
package com.drareno.drareno;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.support.annotation.NonNull;

import com.drareno.drareno.events.AppRatedEvent;
import com.drareno.drareno.models.Song;
import com.drareno.drareno.models.Song_;
import com.drareno.drareno.utils.SharedPrefManager;

import io.objectbox.Box;
import io.objectbox.BoxStore;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class Appli extends Application {

    /**
     * Notifications posted to this channel must be built with this same id.
     */
    private static final String NOTIFICATION_CHANNEL_ID = "hd-service";
    /**
     * Preference key for the rated flag; only ever written as true.
     */
    private static final String APP_RATED = "app_rated";

    /**
     * Null until onCreate runs, so getInstance holds the instance only after the application has
     * been created.
     */
    private static Appli sInstance;

    private Box<Song> mSongBox;

    @NonNull
    public static Appli getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // The database lives in an "objectbox" folder under the app's internal files directory and
        // stays open for the life of the process.
        final BoxStore boxStore = new BoxStore(new File(getFilesDir(), "objectbox"));
        mSongBox = boxStore.boxFor(Song_.__INSTANCE);
        createNotificationChannel();
        // EventBus needs at least one @Subscribe method on a registered object; onAppRated fills
        // that role and receives events from here on.
        EventBus.getDefault().register(this);
    }

    @NonNull
    public Box<Song> getSongBox() {
        return mSongBox;
    }

    /**
     * Once the user chose to rate, the download limit no longer applies.
     */
    public boolean isAppRated() {
        // False when the key has never been written.
        return SharedPrefManager.getSharedPrefs(this).getBoolean(APP_RATED, false);
    }

    @Subscribe
    public void onAppRated(@NonNull AppRatedEvent event) {
        // An event that is not rated leaves the stored flag as it is, so nothing here can turn it
        // back to false.
        if (event.isRated()) {
            // apply() writes to disk in the background, but the in-memory preferences change at
            // once, so isAppRated returns true right after.
            SharedPrefManager.getSharedPrefs(this).edit().putBoolean(APP_RATED, true).apply();
        }
    }

    /**
     * The player and download notifications both post to this channel.
     */
    private void createNotificationChannel() {
        // Notification channels exist only from API 26; older versions post without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager != null) {
                // Calling this on every start is allowed, because a channel whose id already
                // exists is not created twice. Low importance shows the notification without
                // sound.
                manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID,
                        getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
            }
        }
    }
}

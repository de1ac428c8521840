/*
 * Runs the Fetch downloader as an Android service and keeps Song records and notifications in step
 * with it. Commands arrive as sticky EventBus events (add, remove, cancel, pause, resume), which
 * are turned into Fetch calls keyed by the song's download id. Fetch listener callbacks then copy
 * progress and status into the song box and update one shared notification builder. After a
 * completion, error or cancel, enoughNow counts unfinished downloads in the group and closes the
 * downloader and stops the service once none remain.
 */
package com.drareno.drareno.services;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.drareno.drareno.Appli;
import com.drareno.drareno.R;
import com.drareno.drareno.activities.MainActivity;
import com.drareno.drareno.events.downloads.AddDownloadEvent;
import com.drareno.drareno.events.downloads.CancelDownloadEvent;
import com.drareno.drareno.events.downloads.PauseDownloadEvent;
import com.drareno.drareno.events.downloads.RemoveDownloadEvent;
import com.drareno.drareno.events.downloads.ResumeDownloadEvent;
import com.drareno.drareno.models.Song;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.NetworkType;
import com.tonyodev.fetch2.Request;
import com.tonyodev.fetch2.Status;

import io.objectbox.Box;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class DownloadService extends Service
implements FetchListener {
    /**
     * Every request is put in this group, and enoughNow, onLowMemory and onProgress query or pause
     * by it.
     */
    private static final int DOWNLOAD_GROUP_ID = 1;

    private static final int CONCURRENT_DOWNLOAD_LIMIT = 1;

    private static final String NOTIFICATION_GROUP = "d-group";

    /**
     * Built in init; it may be closed by enoughNow, onLowMemory or onDestroy.
     */
    private Fetch mDownloader;

    /**
     * One builder serves all downloads, so it carries the title of whichever song last set it. It
     * is created by a successful enqueue or by the first progress update, and pause and resume
     * only refresh it when it already exists.
     */
    @Nullable
    private NotificationCompat.Builder mNotificationBuilder;

    /**
     * Callbacks look up songs by the Fetch download id, so a song is updated only if the box holds
     * it under that id.
     */
    private Box<Song> mSongBox;

    /**
     * Uses the application context, so a caller needs no Context of its own; repeat calls reach
     * the running instance.
     */
    public static void start() {
        final Appli application = Appli.getInstance();
        application.startService(new Intent(application, DownloadService.class));
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        init();
    }

    /**
     * The downloader must exist before registering with EventBus, because registering delivers
     * pending sticky events at once and their handlers call mDownloader.
     */
    private void init() {
        mSongBox = Appli.getInstance().getSongBox();
        // Runs one download at a time on any network type and retries when the network comes back.
        mDownloader = new Fetch.Builder(getApplicationContext(), getPackageName())
                .setDownloadConcurrentLimit(CONCURRENT_DOWNLOAD_LIMIT)
                .setGlobalNetworkType(NetworkType.ALL)
                .enableAutoStart(true)
                .enableRetryOnNetworkGain(true)
                .enableLogging(true)
                .build();
        mDownloader.addListener(this);
        EventBus.getDefault().register(this);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service if it is killed while downloads
        // remain.
        return Service.START_STICKY;
    }

    @Override
    public void onQueued(Download download) {
        updateSong(download);
    }

    @Override
    public void onCompleted(Download download) {
        updateSong(download);
        // Called after the song update, so the stored status already reads completed before the
        // service may stop.
        enoughNow();
    }

    @Override
    public void onError(Download download) {
        updateSong(download);
        // Notification ids throughout are download ids, so this removes exactly this song's
        // notification.
        NotificationManagerCompat.from(this).cancel(download.getId());
        enoughNow();
    }

    @Override
    public void onProgress(Download download, long etaInMilliSeconds, long bandWidth) {
        updateSong(download, etaInMilliSeconds, bandWidth);
        mDownloader.getDownloadsInGroup(DOWNLOAD_GROUP_ID, downloads -> {
            System.out.println("**** progress: " + downloads.size());
        });
    }

    @Override
    public void onPaused(Download download) {
        updateSong(download);

        // The builder is shared, so the title shown is that of the last song that set it, not
        // necessarily this download's.
        if (mNotificationBuilder != null){
            mNotificationBuilder
                    .setContentInfo(getString(R.string.title_paused));

            // The same request code is used at every site, so each call updates one shared
            // PendingIntent that opens MainActivity.
            mNotificationBuilder
                    .setContentIntent(PendingIntent.getActivity(this,786,
                            new Intent(this, MainActivity.class) , PendingIntent.FLAG_UPDATE_CURRENT));
            NotificationManagerCompat.from(this).notify(download.getId(), mNotificationBuilder.build());
        }
    }

    @Override
    public void onResumed(Download download) {
        updateSong(download);
        if (mNotificationBuilder != null) {
            mNotificationBuilder
                    .setContentInfo(getString(R.string.title_queued));
            // The final true makes the bar indeterminate while the download waits to run again.
            mNotificationBuilder
                    .setProgress(100, download.getProgress(), true);

            mNotificationBuilder
                    .setContentIntent(PendingIntent.getActivity(this,786,
                            new Intent(this, MainActivity.class) , PendingIntent.FLAG_UPDATE_CURRENT));
            NotificationManagerCompat.from(this).notify(download.getId(), mNotificationBuilder.build());
        }
    }

    /**
     * Song state for a cancel is written by cancelDownloadEvent; this callback only checks whether
     * the service can stop.
     */
    @Override
    public void onCancelled(Download download) {
        enoughNow();
    }

    @Override
    public void onRemoved(Download download) {

    }

    @Override
    public void onDeleted(Download download) {
        updateSong(download);
        NotificationManagerCompat.from(this).cancel(download.getId());
    }

    @Subscribe(sticky = true)
    public void addDownloadEvent(@NonNull AddDownloadEvent addDownloadEvent) {
        // Removing the sticky event first keeps it from being redelivered to a later registration,
        // for example a recreated service, which would repeat the command.
        removeStickyEvent(addDownloadEvent);
        final Song song = addDownloadEvent.getSong();
        // The Fetch request id is the song's download id, so later pause, resume, cancel and
        // delete calls by that id address this download.
        final Request request = new Request(song.getDownloadId(), song.getSongUrl(), song.getDesiredPath());
        request.setGroupId(DOWNLOAD_GROUP_ID);
        request.setNetworkType(NetworkType.ALL);
        mDownloader.enqueue(request,
                download -> {
                    // A successful enqueue replaces the shared builder with a queued-state one for
                    // this song and posts it under the song's download id.
                    mNotificationBuilder = new NotificationCompat.Builder(this, "hd-service")
                            .setContentTitle(song.getSongTitle())
                            .setContentInfo(getString(R.string.title_queued))
                            .setAutoCancel(false)
                            .setGroup(NOTIFICATION_GROUP)
                            .setPriority(NotificationCompat.PRIORITY_LOW)
                            .setProgress(100, download.getProgress(), true)
                            .setSmallIcon(R.mipmap.ic_launcher_foreground);
                    mNotificationBuilder.setContentIntent(PendingIntent.getActivity(this,786,
                            new Intent(this, MainActivity.class) , PendingIntent.FLAG_UPDATE_CURRENT));
                    final Notification notification = mNotificationBuilder.build();

                    NotificationManagerCompat.from(this).notify(song.getDownloadId(), notification);
                    // The song is stored only once Fetch has accepted the request; on error only
                    // the notification is cleared.
                    mSongBox.put(song);
                },
                error -> {
                    NotificationManagerCompat.from(this).cancel(song.getDownloadId());
                });
    }

    @Subscribe(sticky = true)
    public void removeDownloadEvent(@NonNull RemoveDownloadEvent removeDownloadEvent) {
        removeStickyEvent(removeDownloadEvent);
        final Song song = removeDownloadEvent.getSong();
        // Delete first, so the download record goes and its file, even a partial one, is deleted
        // too; remove then finds nothing.
        mDownloader.delete(song.getDownloadId());
        mDownloader.remove(song.getDownloadId());
        // Drops the foreground state and notification that progress updates set up.
        stopForeground(true);
        NotificationManagerCompat.from(this).cancel(song.getDownloadId());
        // -1 makes SongOptionsPopup offer the download again.
        song.setDownloadStatus(-1);
        mSongBox.put(song);
        try {
            // The playable path is set only on completion; if it is null, the File constructor
            // throws a NullPointerException, which the catch absorbs.
            final File file = new File(song.getPlayableFileAddress());
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(sticky = true)
    public void cancelDownloadEvent(@NonNull CancelDownloadEvent cancelDownloadEvent) {
        removeStickyEvent(cancelDownloadEvent);
        final Song song = cancelDownloadEvent.getSong();
        // Cancel stops the transfer first, then delete drops the record and its file.
        mDownloader.cancel(song.getDownloadId());
        mDownloader.delete(song.getDownloadId());
        NotificationManagerCompat.from(this).cancel(song.getDownloadId());
        stopForeground(true);
        song.setDownloadStatus(-1);
        mSongBox.put(song);
        try {
            final File file = new File(song.getPlayableFileAddress());
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(sticky = true)
    public void pauseDownloadEvent(@NonNull PauseDownloadEvent pauseDownloadEvent) {
        removeStickyEvent(pauseDownloadEvent);
        final Song song = pauseDownloadEvent.getSong();
        // Only forwards the call; the onPaused callback stores the new status and updates the
        // notification.
        mDownloader.pause(song.getDownloadId());
    }

    @Subscribe(sticky = true)
    public void resumeDownloadEvent(@NonNull ResumeDownloadEvent resumeDownloadEvent) {
        removeStickyEvent(resumeDownloadEvent);
        final Song song = resumeDownloadEvent.getSong();
        mDownloader.resume(song.getDownloadId());
    }

    private void updateSong(Download download) {
        final Song song = mSongBox.get(download.getId());
        if (song != null) {
            song.setDownloadedBytes(download.getDownloaded());
            song.setTotalBytes(download.getTotal());
            song.setProgress(download.getProgress());
            // The raw Fetch status value stored here is what SongOptionsPopup switches on.
            song.setDownloadStatus(download.getStatus().getValue());
            // Only a completed download records the file path that playback uses.
            if (download.getStatus() == Status.COMPLETED) {
                song.setPlayableFileAddress(download.getFile());
            }
            mSongBox.put(song);
        }
    }

    private void updateSong(Download download, long etaInMilliSeconds, long downloadedBytesPerSecond) {
        final Song song = mSongBox.get(download.getId());
        // Updates reporting 100 percent are skipped here, leaving the final state to onCompleted;
        // for example, a progress event at 100 writes nothing and posts no notification.
        if (song != null && download.getProgress() < 100) {
            song.setDownloadedBytes(download.getDownloaded());
            song.setTotalBytes(download.getTotal());
            song.setProgress(download.getProgress());
            song.setBandwidth(downloadedBytesPerSecond);
            song.setDownloadStatus(download.getStatus().getValue());
            song.setEstimate(etaInMilliSeconds);
            mSongBox.put(song);

            if (mNotificationBuilder == null) {
                // Covers progress arriving with no builder yet, such as a download that Fetch
                // starts by itself rather than through addDownloadEvent.
                mNotificationBuilder = new NotificationCompat.Builder(this, "hd-service");
            }
            mNotificationBuilder
                    .setContentTitle(song.getSongTitle())
                    .setContentInfo(getString(R.string.title_downloading))
                    .setGroup(NOTIFICATION_GROUP)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setContentInfo(getString(R.string.title_downloading))
                    .setProgress(100, download.getProgress(), false)
                    .setSmallIcon(R.mipmap.ic_launcher_foreground);

            // Repeated calls with the same id refresh one foreground notification and keep the
            // service in the foreground while bytes flow.
            startForeground(song.getDownloadId(), mNotificationBuilder.build());

        }
    }

    /**
     * Failures here are only logged, so a handler always goes on to run its command.
     */
    private void removeStickyEvent(@NonNull Object object) {
        try {
            EventBus.getDefault().removeStickyEvent(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // enoughNow and onLowMemory may have closed the downloader already.
        try {
            mDownloader.removeListener(this);
            mDownloader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLowMemory() {
        try {
            // Downloads are paused before closing, so they can be resumed when a new instance is
            // started.
            mDownloader.pauseGroup(DOWNLOAD_GROUP_ID);
            mDownloader.close();
            // A closed downloader takes no more events: the next one starts a new service.
            stopSelf();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onLowMemory();
    }

    /**
     * stopForeground runs at once, but the count comes back in an asynchronous callback. For
     * example, one completed and one queued download give pending 1, so the service keeps running;
     * only a count of zero closes the downloader and stops the service.
     */
    public void enoughNow() {
        stopForeground(true);
        try {
            mDownloader.getDownloadsInGroup(DOWNLOAD_GROUP_ID, downloads -> {
                long pending = 0L;
                for (Download download: downloads) {
                    if (isPending(download.getStatus()))  {
                        pending++;
                    }
                }
                if (pending < 1) {
                    mDownloader.close();
                    stopSelf();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Paused, none, downloading and queued count as unfinished; every other status returns false
     * and does not keep the service alive.
     */
    private boolean isPending(@NonNull Status status) {
        switch (status) {
            case PAUSED:
            case NONE:
            case DOWNLOADING:
            case QUEUED:
                return true;
        }
        return false;
    }



}

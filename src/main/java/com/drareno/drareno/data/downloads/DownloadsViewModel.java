/*
 * Each action method posts its event first and only then starts the service, so the event is
 * already waiting when the service comes up. Only addDownload can refuse, and then it posts a
 * non-sticky limit event instead. The list getters return a new ObjectBoxLiveData on every call,
 * so a caller should keep the one it observes.
 */
package com.drareno.drareno.data.downloads;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.ViewModel;
import android.support.annotation.NonNull;

import com.drareno.drareno.Appli;
import com.drareno.drareno.constants.Constants;
import com.drareno.drareno.events.MaxDownloadLimitReachedEvent;
import com.drareno.drareno.events.downloads.AddDownloadEvent;
import com.drareno.drareno.events.downloads.CancelDownloadEvent;
import com.drareno.drareno.events.downloads.PauseDownloadEvent;
import com.drareno.drareno.events.downloads.RemoveDownloadEvent;
import com.drareno.drareno.events.downloads.ResumeDownloadEvent;
import com.drareno.drareno.models.Song;
import com.drareno.drareno.models.Song_;
import com.drareno.drareno.services.DownloadService;

import io.objectbox.Box;
import io.objectbox.android.ObjectBoxLiveData;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Hands download actions to DownloadService as sticky events (the service takes them when it
 * registers) and starts the service. The lists follow the download status stored in the Song box.
 */
public class DownloadsViewModel extends ViewModel implements DownloadsProviderModel {

    /**
     * Example: with limit N and N songs already in statuses 1 to 4, an unrated app gets
     * MaxDownloadLimitReachedEvent and nothing is queued. A rated app skips the count query
     * because of the short-circuit &&.
     */
    @Override
    public void addDownload(@NonNull Song song) {
        // Downloaded or downloading songs (status 1 to 4) count towards the free limit.
        if (!Appli.getInstance().isAppRated()
                && getBox().query().between(Song_.downloadStatus, 1, 4).build().find().size()
                >= Constants.FREE_DOWNLOAD_LIMIT) {
            // Not sticky, so only subscribers registered at this moment receive it.
            EventBus.getDefault().post(new MaxDownloadLimitReachedEvent());
            return;
        }
        // Sticky, so the event is still there when the service registers, whether it is starting
        // now or already running.
        EventBus.getDefault().postSticky(new AddDownloadEvent(song));
        DownloadService.start();
    }

    @Override
    public void removeDownload(@NonNull Song song) {
        EventBus.getDefault().postSticky(new RemoveDownloadEvent(song));
        DownloadService.start();
    }

    @Override
    public void cancelDownload(@NonNull Song song) {
        EventBus.getDefault().postSticky(new CancelDownloadEvent(song));
        DownloadService.start();
    }

    @Override
    public void pauseDownload(@NonNull Song song) {
        EventBus.getDefault().postSticky(new PauseDownloadEvent(song));
        DownloadService.start();
    }

    @Override
    public void resumeDownload(@NonNull Song song) {
        EventBus.getDefault().postSticky(new ResumeDownloadEvent(song));
        DownloadService.start();
    }

    @NonNull
    @Override
    public LiveData<List<Song>> getDownloadData() {
        // Observing it reruns the query whenever the Song box changes, so completed downloads show
        // up without a reload.
        return new ObjectBoxLiveData<>(getBox().query().equal(Song_.downloadStatus, 4).build());
    }

    @NonNull
    @Override
    public LiveData<List<Song>> getDownloadingData() {
        // Both bounds are inclusive, so statuses 1, 2 and 3 all match.
        return new ObjectBoxLiveData<>(getBox().query().between(Song_.downloadStatus, 1, 3).build());
    }

    @NonNull
    private Box<Song> getBox() {
        // Read from the application object on every call, not kept in a field.
        return Appli.getInstance().getSongBox();
    }
}

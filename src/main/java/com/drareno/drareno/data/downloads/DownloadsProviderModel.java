package com.drareno.drareno.data.downloads;

import android.arch.lifecycle.LiveData;
import android.support.annotation.NonNull;

import com.drareno.drareno.models.Song;

import java.util.List;

/**
 * Download actions and the lists of downloaded and downloading songs.
 */
public interface DownloadsProviderModel {

    void addDownload(@NonNull Song song);

    void removeDownload(@NonNull Song song);

    void cancelDownload(@NonNull Song song);

    void pauseDownload(@NonNull Song song);

    void resumeDownload(@NonNull Song song);

    /**
     * Songs with download status 4 (completed).
     */
    @NonNull
    LiveData<List<Song>> getDownloadData();

    /**
     * Songs with download status 1 to 3 (queued, downloading, paused).
     */
    @NonNull
    LiveData<List<Song>> getDownloadingData();
}

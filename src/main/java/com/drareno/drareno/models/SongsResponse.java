package com.drareno.drareno.models;

import android.support.annotation.NonNull;

import com.drareno.drareno.utils.StringUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Gson model of a songs page: {"songs":[...]}.
 */
public class SongsResponse {
    @Expose
    @SerializedName("songs")
    private List<Song> songs;

    @NonNull
    public List<Song> getSongs() {
        if (songs == null) {
            songs = new ArrayList<>();
        }
        return songs;
    }

    /**
     * Songs that carry no artist name take the given artist's name. The same list is returned.
     */
    @NonNull
    public List<Song> getSongs(@NonNull Artist artist) {
        for (Song song : getSongs()) {
            if (StringUtils.isEmpty(song.getArtistName())) {
                song.setArtistName(artist.getArtistName());
            }
        }
        return getSongs();
    }
}

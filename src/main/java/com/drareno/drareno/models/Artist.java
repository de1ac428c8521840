/*
 * Holds one artist decoded by Gson from JSON keys such as artist_id and genre1, and is
 * Serializable so it can be passed whole. Getters never give a null id, and strings pass through
 * StringUtils.nonNull, so both the image URL and equality are built from those defaults.
 */
package com.drareno.drareno.models;

import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.drareno.drareno.utils.StringUtils;

import java.io.Serializable;

public class Artist implements Serializable{
    @Expose
    @SerializedName("artist_id")
    private Long artistId;
    @SuppressWarnings("WeakerAccess")
    @Expose
    @SerializedName("artist_name")
    private String artistName;
    @Expose
    @SerializedName("genre1")
    private String category;
    @Expose
    @SerializedName("visit")
    private String visit;

    @NonNull
    public Long getArtistId() {
        // A missing artist_id reads as 0, which is widened to long and boxed, so the @NonNull
        // contract holds.
        return artistId != null ? artistId : 0;
    }

    public void setArtistId(Long artistId) {
        this.artistId = artistId;
    }

    @NonNull
    public String getArtistName() {
        return StringUtils.nonNull(artistName);
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    @NonNull
    public String getCategory() {
        return StringUtils.nonNull(category);
    }

    public void setCategory(String category) {
        this.category = category;
    }

    @NonNull
    public String getVisit() {
        return StringUtils.nonNull(visit);
    }

    public void setVisit(String visit) {
        this.visit = visit;
    }

    @NonNull
    public String getAlbumArt() {
        // Trims the name and turns each space into a hyphen, so " Two Words " ends in
        // "Two-Words.jpg". Only space characters are replaced.
        return "http://www.songsite.example/Rap/images/artists/" +
                getArtistName()
                        .trim()
                        .replaceAll(" ", "-")+
                ".jpg";
    }

    @Override
    public boolean equals(Object object) {
        // Compares all four fields through their getters, so a null id matches an id of 0, and
        // null strings compare by what StringUtils.nonNull returns.
        return object instanceof Artist
                && getArtistId()
                .equals(((Artist) object).getArtistId())
                &&
                getArtistName()
                        .equals(((Artist) object).getArtistName())
                &&
                getCategory()
                        .equals(((Artist) object).getCategory())
                &&
                getVisit()
                        .equals(((Artist) object).getVisit());
    }
}

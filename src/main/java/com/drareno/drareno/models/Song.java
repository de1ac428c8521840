/*
 * Represents a song in two roles. Gson fills the exposed fields from the server's song JSON.
 * ObjectBox stores the whole object as an entity, including local state such as the favourite and
 * playlist flags, the downloaded file path and the download progress figures. Getters replace
 * nulls with 0, -1 or the StringUtils.nonNull result. The song id also drives the download URL,
 * the download id and the entity id.
 */
package com.drareno.drareno.models;

import android.support.annotation.NonNull;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.drareno.drareno.constants.Constants;
import com.drareno.drareno.utils.StringUtils;

import io.objectbox.annotation.Entity;
import io.objectbox.annotation.Id;

import java.io.File;
import java.io.Serializable;

@Entity
@SuppressWarnings("WeakerAccess")
public class Song implements Serializable{

    /**
     * assignable = true lets the server's song_id serve as the ObjectBox id instead of one the
     * store assigns. The same value feeds getSongUrl and getDownloadId.
     */
    @Id(assignable = true)
    @Expose
    @SerializedName("song_id")
    private Long songId;
    @Expose
    @SerializedName("song_name")
    private String songTitle;
    @Expose
    @SerializedName("visit")
    private String visit;
    @Expose
    @SerializedName("song_url")
    private String url;
    @Expose
    @SerializedName("artist_name")
    private String artistName;
    @Expose
    @SerializedName("genre")
    private String categoryName;
    private boolean isFavourite;
    private boolean isInPlayList;
    private String playableFileAddress;
    private Integer downloadStatus;
    private int progress;
    private long estimate;
    private long totalBytes;
    private long downloadedBytes;
    private long bandwidth;

    @NonNull
    public Long getSongId() {
        return songId != null ? songId : 0;
    }

    public void setSongId(Long songId) {
        this.songId = songId;
    }

    @NonNull
    public String getSongTitle() {
        return StringUtils.nonNull(songTitle);
    }

    public void setSongTitle(String songTitle) {
        this.songTitle = songTitle;
    }

    @NonNull
    public String getVisit() {
        return StringUtils.nonNull(visit);
    }

    public void setVisit(String visit) {
        this.visit = visit;
    }

    @NonNull
    public String getUrl() {
        return StringUtils.nonNull(url);
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @NonNull
    public String getArtistName() {
        return StringUtils.nonNull(artistName);
    }

    public void setArtistName(String artistName) {
        this.artistName = artistName;
    }

    @NonNull
    public String getAlbumArt() {
        return "http://www.songsite.example/Rap/images/artists/" +
                getArtistName()
                        .trim()
                        .replaceAll(" ", "-")+
                ".jpg";
    }

    @NonNull
    public String getSongUrl(){
        return "http://www.songsite.example/Rap/down.php?s_id=" + getSongId();
    }

    @NonNull
    public String getCategoryName() {
        return StringUtils.nonNull(categoryName);
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    @SuppressWarnings("unused")
    public boolean getIsFavourite() {
        return isFavourite;
    }

    public void setFavourite(boolean favourite) {
        isFavourite = favourite;
    }

    @SuppressWarnings("unused")
    public boolean getIsInPlayList() {
        return isInPlayList;
    }

    public void setInPlayList(boolean inPlayList) {
        isInPlayList = inPlayList;
    }

    @NonNull
    public String getPlayableFileAddress() {
        // Uses the recorded local file when StringUtils.isEmpty says a path is stored. Otherwise
        // it falls back to the download URL built from the song id.
        return StringUtils.isEmpty(playableFileAddress) ? getSongUrl() : StringUtils.nonNull(playableFileAddress);
    }

    public void setPlayableFileAddress(String playableFileAddress) {
        this.playableFileAddress = playableFileAddress;
    }

    @NonNull
    public String getDesiredPath(){
        // Makes a file name from the title by replacing forward slashes, backslashes and the
        // platform separator with hyphens, then adding .mp3. For example, "Side A/B" becomes "Side
        // A-B.mp3" in the downloads directory.
        String fileName = getSongTitle()
                .replace('/', '-')
                .replace('\\', '-')
                .replace(File.separatorChar, '-')
                .concat(".mp3");
        return new File(Constants.getDownloadsDir(), fileName)
                .getAbsolutePath();
    }

    public int getDownloadStatus() {
        // A status never set, as on a song fresh from JSON, reads as -1.
        return downloadStatus != null ? downloadStatus : -1;
    }

    public void setDownloadStatus(int downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public int getDownloadId() {
        // Narrows the long song id to int, keeping only its low 32 bits. A missing id (0) gives
        // download id 0.
        return getSongId().intValue();
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public long getEstimate() {
        return estimate;
    }

    public void setEstimate(long estimate) {
        this.estimate = estimate;
    }

    public long getTotalBytes() {
        return totalBytes;
    }

    public void setTotalBytes(long totalBytes) {
        this.totalBytes = totalBytes;
    }

    public long getDownloadedBytes() {
        return downloadedBytes;
    }

    public void setDownloadedBytes(long downloadedBytes) {
        this.downloadedBytes = downloadedBytes;
    }

    public long getBandwidth() {
        return bandwidth;
    }

    public void setBandwidth(long bandwidth) {
        this.bandwidth = bandwidth;
    }

    @Override
    public String toString() {
        // Builds three lines: the title, the download URL and the current progress value.
        return getSongTitle()
                .concat("\n")
                .concat(getSongUrl())
                .concat("\n")
                .concat(String.valueOf(getProgress()));
    }

    @NonNull
    public String getDownloadInfo() {
        return StringUtils.getDownloadInfo(getDownloadedBytes(), getTotalBytes());
    }

    @NonNull
    public String getSpeed() {
        return StringUtils.getMBPS(getBandwidth());
    }
}

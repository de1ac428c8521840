/*
 * Describes the Song entity to ObjectBox: its names, entity id, class, cursor factory, id getter
 * and one Property for each stored field. Each Property pairs an ordinal with a persistent
 * property id. The interface methods only hand back these static values.
 */
package com.drareno.drareno.models;

import io.objectbox.EntityInfo;
import io.objectbox.Property;
import io.objectbox.annotation.apihint.Internal;
import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

public final class Song_ implements EntityInfo<Song> {

    public static final String __DB_NAME = "Song";
    public static final int __ENTITY_ID = 4;
    public static final String __ENTITY_NAME = "Song";
    public static final Class<Song> __ENTITY_CLASS = Song.class;

    /**
     * Supplies the cursors ObjectBox uses to read and write Song objects.
     */
    public static final CursorFactory<Song> __CURSOR_FACTORY = new SongCursor.Factory();

    @Internal
    static final SongIdGetter __ID_GETTER = new SongIdGetter();

    /**
     * Flagged as the id property (true) and given the same database name. It is ordinal 0 with
     * property id 1.
     */
    public static final Property songId = new Property(0, 1, Long.class, "songId", true, "songId");
    public static final Property songTitle = new Property(1, 2, String.class, "songTitle");
    public static final Property url = new Property(2, 3, String.class, "url");
    public static final Property artistName = new Property(3, 4, String.class, "artistName");
    /**
     * Ordinals run from 0 to 14 in declaration order, but property ids do not follow them. For
     * example, visit has id 17, isInPlayList has 16 and playableFileAddress has 15, and no
     * property here uses 5 or 14. So an id cannot be worked out from a position.
     */
    public static final Property visit = new Property(4, 17, String.class, "visit");
    public static final Property categoryName = new Property(5, 6, String.class, "categoryName");
    public static final Property isFavourite = new Property(6, 7, boolean.class, "isFavourite");
    public static final Property isInPlayList = new Property(7, 16, boolean.class, "isInPlayList");
    public static final Property downloadStatus = new Property(8, 8, Integer.class, "downloadStatus");
    public static final Property progress = new Property(9, 9, int.class, "progress");
    public static final Property estimate = new Property(10, 10, long.class, "estimate");
    public static final Property totalBytes = new Property(11, 11, long.class, "totalBytes");
    public static final Property downloadedBytes = new Property(12, 12, long.class, "downloadedBytes");
    public static final Property bandwidth = new Property(13, 13, long.class, "bandwidth");
    public static final Property playableFileAddress = new Property(14, 15, String.class, "playableFileAddress");

    /**
     * Listed in ordinal order, so each Property's first constructor argument is its index in this
     * array.
     */
    public static final Property[] __ALL_PROPERTIES = new Property[]{songId, songTitle, url, artistName, visit, categoryName, isFavourite, isInPlayList, downloadStatus, progress, estimate, totalBytes, downloadedBytes, bandwidth, playableFileAddress};

    public static final Property __ID_PROPERTY = songId;

    public static final Song_ __INSTANCE = new Song_();

    @Override
    public Class<Song> getEntityClass() {
        return __ENTITY_CLASS;
    }

    @Override
    public Property[] getAllProperties() {
        return __ALL_PROPERTIES;
    }

    @Override
    public Property getIdProperty() {
        return __ID_PROPERTY;
    }

    @Override
    public IdGetter<Song> getIdGetter() {
        return __ID_GETTER;
    }

    @Override
    public CursorFactory<Song> getCursorFactory() {
        return __CURSOR_FACTORY;
    }

    @Override
    public String getDbName() {
        return "Song";
    }

    @Override
    public int getEntityId() {
        return 4;
    }

    @Override
    public String getEntityName() {
        return "Song";
    }

    @Internal
    static final class SongIdGetter implements IdGetter<Song> {
        @Override
        public long getId(Song object) {
            // Reads the id through getSongId, which already turns null into 0. The key ObjectBox
            // gets is therefore the server song id or 0.
            Long id = object.getSongId();
            return id != null ? id : 0;
        }

    }
}

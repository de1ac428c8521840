package com.drareno.drareno.models;

import io.objectbox.internal.CursorFactory;

/**
 * Names Song's cursor factory for the box (Song_.__CURSOR_FACTORY).
 */
public final class SongCursor {

    private SongCursor() {
    }

    public static final class Factory implements CursorFactory<Song> {
    }
}

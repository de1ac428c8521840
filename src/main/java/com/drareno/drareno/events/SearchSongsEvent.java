/*
 * Holds a search keyword, stored unchanged in a public final field.
 */
package com.drareno.drareno.events;

public class SearchSongsEvent {
    public final String mKeyword;

    public SearchSongsEvent(String keyword) {
        mKeyword = keyword;
    }
}

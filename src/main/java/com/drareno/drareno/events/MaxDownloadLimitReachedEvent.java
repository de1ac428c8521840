package com.drareno.drareno.events;

/**
 * Posted when a download is refused because the free download limit is reached.
 */
public class MaxDownloadLimitReachedEvent {
}

/*
 * Stand-in for the Fetch2 download library: written for this project from its callers,
 * not the library's code.
 */
package com.tonyodev.fetch2;

/**
 * A download as the listeners and Funcs see it (a snapshot taken when the callback was posted).
 */
public interface Download {

    int getId();

    long getDownloaded();

    /**
     * -1 while the size is not known.
     */
    long getTotal();

    /**
     * 0 to 100; 0 while the size is not known.
     */
    int getProgress();

    Status getStatus();

    String getFile();
}

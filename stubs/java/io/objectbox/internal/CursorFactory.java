/*
 * Stand-in for the ObjectBox library: written for this project from its callers,
 * not the library's code.
 */
package io.objectbox.internal;

/**
 * Marker for an entity's cursor factory. The stand-in Box does not use cursors.
 */
public interface CursorFactory<T> {
}

/*
 * Stand-in for the ObjectBox library: written for this project from its callers,
 * not the library's code.
 */
package io.objectbox.internal;

/**
 * Reads the id of an entity object; the Box stores each object under this id.
 */
public interface IdGetter<T> {
    long getId(T object);
}

/*
 * Stand-in for the ObjectBox library: written for this project from its callers,
 * not the library's code.
 */
package io.objectbox;

import io.objectbox.internal.CursorFactory;
import io.objectbox.internal.IdGetter;

/**
 * Describes one entity class (its properties and how to read its id).
 */
public interface EntityInfo<T> {

    Class<T> getEntityClass();

    Property[] getAllProperties();

    Property getIdProperty();

    IdGetter<T> getIdGetter();

    CursorFactory<T> getCursorFactory();

    String getDbName();

    int getEntityId();

    String getEntityName();
}

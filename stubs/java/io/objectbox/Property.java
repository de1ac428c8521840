/*
 * Stand-in for the ObjectBox library: written for this project from its callers,
 * not the library's code.
 */
package io.objectbox;

/**
 * One field of an entity. Queries find the field by its name.
 */
public class Property {

    public final String name;

    public Property(int ordinal, int id, Class<?> type, String name) {
        this.name = name;
    }

    public Property(int ordinal, int id, Class<?> type, String name, boolean isId, String dbName) {
        this.name = name;
    }
}

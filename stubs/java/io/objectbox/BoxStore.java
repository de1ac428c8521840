/*
 * Stand-in for the ObjectBox library: written for this project from its callers,
 * not the library's code.
 */
package io.objectbox;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Holds one Box per entity class, each kept in its own file in the store directory.
 */
public class BoxStore {

    private final File mDirectory;

    private final Map<Class<?>, Box<?>> mBoxes = new HashMap<>();

    public BoxStore(File directory) {
        mDirectory = directory;
        mDirectory.mkdirs();
    }

    @SuppressWarnings("unchecked")
    public synchronized <T> Box<T> boxFor(EntityInfo<T> info) {
        Box<T> box = (Box<T>) mBoxes.get(info.getEntityClass());
        if (box == null) {
            box = new Box<>(info, new File(mDirectory, info.getDbName() + ".box"));
            mBoxes.put(info.getEntityClass(), box);
        }
        return box;
    }
}

/*
 * Stand-in for the ObjectBox library: written for this project from its callers,
 * not the library's code.
 */
package io.objectbox;

import android.support.annotation.Nullable;

import io.objectbox.annotation.apihint.Internal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps serialized copies of the objects of one entity class, by id, in one file that is
 * rewritten on every change. get returns a fresh copy. After every put the box runs its
 * observers (the live queries).
 */
public class Box<T> {

    private final EntityInfo<T> mInfo;

    private final File mFile;

    private final TreeMap<Long, byte[]> mObjects;

    private final List<Runnable> mObservers = new CopyOnWriteArrayList<>();

    @SuppressWarnings("unchecked")
    Box(EntityInfo<T> info, File file) {
        mInfo = info;
        mFile = file;
        if (file.exists()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                mObjects = (TreeMap<Long, byte[]>) in.readObject();
            } catch (IOException | ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        } else {
            mObjects = new TreeMap<>();
        }
    }

    public long put(T object) {
        // The object is stored under whatever id the getter reads, 0 included; ObjectBox instead
        // gives an object with id 0 a new id (unless the id is assignable) and writes that id back
        // into it.
        final long id = mInfo.getIdGetter().getId(object);
        synchronized (this) {
            mObjects.put(id, toBytes(object));
            save();
        }
        notifyObservers();
        return id;
    }

    @Nullable
    public synchronized T get(long id) {
        final byte[] bytes = mObjects.get(id);
        return bytes != null ? fromBytes(bytes) : null;
    }

    /**
     * Fresh copies of all objects, in id order, for the queries.
     */
    synchronized List<T> getAll() {
        final List<T> all = new ArrayList<>();
        for (byte[] bytes : mObjects.values()) {
            all.add(fromBytes(bytes));
        }
        return all;
    }

    public QueryBuilder<T> query() {
        return new QueryBuilder<>(this);
    }

    EntityInfo<T> getInfo() {
        return mInfo;
    }

    @Internal
    public void addObserver(Runnable observer) {
        mObservers.add(observer);
    }

    @Internal
    public void removeObserver(Runnable observer) {
        mObservers.remove(observer);
    }

    private void notifyObservers() {
        for (Runnable observer : mObservers) {
            observer.run();
        }
    }

    private void save() {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(mFile))) {
            out.writeObject(mObjects);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static byte[] toBytes(Object object) {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(object);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        return bytes.toByteArray();
    }

    @SuppressWarnings("unchecked")
    private T fromBytes(byte[] bytes) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            return (T) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }
}

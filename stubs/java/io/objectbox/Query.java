/*
 * Stand-in for the ObjectBox library: written for this project from its callers,
 * not the library's code.
 */
package io.objectbox;

import io.objectbox.annotation.apihint.Internal;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Finds the box's objects (fresh copies, by id order) that meet every condition.
 */
public class Query<T> {

    private final Box<T> mBox;

    private final List<Predicate<T>> mConditions;

    Query(Box<T> box, List<Predicate<T>> conditions) {
        mBox = box;
        mConditions = conditions;
    }

    public List<T> find() {
        final List<T> found = new ArrayList<>();
        for (T object : mBox.getAll()) {
            if (mConditions.stream().allMatch(condition -> condition.test(object))) {
                found.add(object);
            }
        }
        return found;
    }

    @Internal
    public Box<T> getBox() {
        return mBox;
    }
}

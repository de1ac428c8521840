/*
 * Stand-in for the ObjectBox library: written for this project from its callers,
 * not the library's code.
 */
package io.objectbox;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Collects conditions on field values (read by the Property's name); build() makes the Query.
 */
public class QueryBuilder<T> {

    private final Box<T> mBox;

    private final List<Predicate<T>> mConditions = new ArrayList<>();

    QueryBuilder(Box<T> box) {
        mBox = box;
    }

    public QueryBuilder<T> equal(Property property, boolean value) {
        mConditions.add(object -> Boolean.valueOf(value).equals(read(property, object)));
        return this;
    }

    /**
     * Conditions are tested in Java against every stored object on each find; ObjectBox evaluates
     * them inside its database.
     */
    public QueryBuilder<T> equal(Property property, long value) {
        mConditions.add(object -> {
            final Object fieldValue = read(property, object);
            return fieldValue != null && ((Number) fieldValue).longValue() == value;
        });
        return this;
    }

    public QueryBuilder<T> between(Property property, long value1, long value2) {
        mConditions.add(object -> {
            final Object fieldValue = read(property, object);
            return fieldValue != null
                    && ((Number) fieldValue).longValue() >= value1
                    && ((Number) fieldValue).longValue() <= value2;
        });
        return this;
    }

    public Query<T> build() {
        return new Query<>(mBox, new ArrayList<>(mConditions));
    }

    private Object read(Property property, T object) {
        try {
            final Field field = mBox.getInfo().getEntityClass().getDeclaredField(property.name);
            field.setAccessible(true);
            return field.get(object);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}

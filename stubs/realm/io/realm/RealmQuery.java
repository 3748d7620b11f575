/*
 * Stand-in for Realm's io.realm API used by this app, storing objects in memory.
 * Conditions on the field values of the source's objects. Conditions are joined by "and"; or()
 * starts another group of them, and an object matches when all conditions of one group hold.
 */
package io.realm;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.function.Supplier;

public class RealmQuery<E> {

    private final Supplier<List<E>> source;
    private final List<List<Predicate<Object>>> groups = new ArrayList<>();
    private String sortField;
    private Sort sortOrder = Sort.ASCENDING;

    RealmQuery(Supplier<List<E>> source) {
        this.source = source;
        groups.add(new ArrayList<>());
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return add(fieldName, v -> Objects.equals(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return add(fieldName, v -> same(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Long value) {
        return add(fieldName, v -> same(v, value));
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return add(fieldName, v -> same(v, value));
    }

    public RealmQuery<E> notEqualTo(String fieldName, Boolean value) {
        return add(fieldName, v -> !same(v, value));
    }

    public RealmQuery<E> lessThan(String fieldName, long value) {
        return add(fieldName, v -> v instanceof Number && ((Number) v).longValue() < value);
    }

    public RealmQuery<E> between(String fieldName, long from, long to) {
        return add(fieldName, v -> v instanceof Number
                && ((Number) v).longValue() >= from && ((Number) v).longValue() <= to);
    }

    public RealmQuery<E> isNotNull(String fieldName) {
        return add(fieldName, Objects::nonNull);
    }

    public RealmQuery<E> or() {
        groups.add(new ArrayList<>());
        return this;
    }

    public RealmQuery<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    public RealmQuery<E> sort(String fieldName, Sort sortOrder) {
        this.sortField = fieldName;
        this.sortOrder = sortOrder;
        return this;
    }

    public RealmResults<E> findAll() {
        return new RealmResults<>(this::run);
    }

    public E findFirst() {
        final List<E> found = run();
        return found.isEmpty() ? null : found.get(0);
    }

    private RealmQuery<E> add(String fieldName, Predicate<Object> test) {
        // A field name the class lacks throws only when the query runs, in MemoryStore.values,
        // unlike Realm, which checks it as the condition is added.
        groups.get(groups.size() - 1).add(item -> MemoryStore.values(item, fieldName).stream().anyMatch(test));
        return this;
    }

    private static boolean same(Object fieldValue, Object value) {
        if (fieldValue instanceof Number && value instanceof Number) {
            return ((Number) fieldValue).longValue() == ((Number) value).longValue();
        }
        return Objects.equals(fieldValue, value);
    }

    private List<E> run() {
        final List<E> found = new ArrayList<>();
        for (E item : source.get()) {
            for (List<Predicate<Object>> group : groups) {
                // An empty group, such as one left by an or() with no condition after it, is
                // skipped in this stub, while Realm rejects such a query.
                final boolean any = !group.isEmpty() || groups.size() == 1;
                if (any && group.stream().allMatch(condition -> condition.test(item))) {
                    found.add(item);
                    break;
                }
            }
        }
        if (sortField != null) {
            MemoryStore.sort(found, sortField, sortOrder);
        }
        return found;
    }
}

/*
 * Stand-in for Realm's io.realm API used by this app, storing objects in memory.
 * The live result of a query: it runs again when the store has changed since, and at every access
 * inside a write transaction, so objects deleted or no longer matching drop out. Iteration goes
 * over a snapshot, as in Realm.
 */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.function.Supplier;

public class RealmResults<E> extends AbstractList<E> {

    private final Supplier<List<E>> query;
    private List<E> items;
    private long version;

    RealmResults(Supplier<List<E>> query) {
        this.query = query;
    }

    private List<E> items() {
        final long now = MemoryStore.version();
        if (items == null || version != now || MemoryStore.WRITE_LOCK.isHeldByCurrentThread()) {
            items = query.get();
            version = now;
        }
        return items;
    }

    @Override
    public E get(int index) {
        return items().get(index);
    }

    @Override
    public int size() {
        return items().size();
    }

    @Override
    public Iterator<E> iterator() {
        return new ArrayList<>(items()).iterator();
    }

    public E first() {
        final List<E> all = items();
        if (all.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return all.get(0);
    }

    public E last() {
        final List<E> all = items();
        if (all.isEmpty()) {
            throw new IndexOutOfBoundsException("No results were found.");
        }
        return all.get(all.size() - 1);
    }

    /**
     * The results as they are now, unchanged by later writes.
     */
    public RealmResults<E> createSnapshot() {
        final List<E> now = new ArrayList<>(items());
        return new RealmResults<>(() -> now);
    }

    public RealmQuery<E> where() {
        return new RealmQuery<>(this::items);
    }

    public RealmResults<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return where().sort(fieldName, sortOrder).findAll();
    }

    /**
     * Returns false when there was nothing to delete.
     */
    public boolean deleteAllFromRealm() {
        MemoryStore.checkInTransaction();
        final List<E> all = items();
        if (all.isEmpty()) {
            return false;
        }
        MemoryStore.delete(all);
        return true;
    }
}

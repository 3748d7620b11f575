/*
 * Stand-in for Realm's io.realm API used by this app, storing objects in memory.
 * A list field of a model. The lists of stored objects are managed: an object added to them that
 * is not stored yet is copied into the store first, as Realm does.
 */
package io.realm;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;

public class RealmList<E> extends AbstractList<E> {

    final List<E> data = new ArrayList<>();
    boolean managed;

    public RealmList() {
    }

    @Override
    public E get(int index) {
        return data.get(index);
    }

    @Override
    public int size() {
        return data.size();
    }

    @Override
    public E set(int index, E element) {
        return data.set(index, adopt(element));
    }

    @Override
    public void add(int index, E element) {
        data.add(index, adopt(element));
        modCount++;
    }

    @Override
    public E remove(int index) {
        if (managed) {
            MemoryStore.checkInTransaction();
        }
        modCount++;
        return data.remove(index);
    }

    public RealmQuery<E> where() {
        return new RealmQuery<>(() -> new ArrayList<>(data));
    }

    public RealmResults<E> sort(String fieldName) {
        return sort(fieldName, Sort.ASCENDING);
    }

    public RealmResults<E> sort(String fieldName, Sort sortOrder) {
        return where().sort(fieldName, sortOrder).findAll();
    }

    private E adopt(E element) {
        if (!managed) {
            return element;
        }
        MemoryStore.checkInTransaction();
        if (element instanceof RealmModel) {
            final boolean update = MemoryStore.primaryKey(element.getClass()) != null;
            return MemoryStore.copy(element, true, update, new IdentityHashMap<>());
        }
        return element;
    }
}

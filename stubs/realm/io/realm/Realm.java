/*
 * Stand-in for Realm's io.realm API used by this app, storing objects in memory.
 * Every instance works on the one store of the process. As in Realm, a thread gets the same
 * instance from each getDefaultInstance() until it has closed it as often, and a write transaction
 * holds a lock, so writes of different threads run one after the other. Objects returned by
 * queries and copyToRealm are the stored objects themselves. A transaction that fails ends
 * without undoing what it had changed.
 */
package io.realm;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public class Realm implements Closeable {

    private static final ThreadLocal<Realm> THREAD_INSTANCE = new ThreadLocal<>();

    private int references;
    private boolean inTransaction;

    private Realm() {
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    public static Realm getDefaultInstance() {
        Realm realm = THREAD_INSTANCE.get();
        if (realm == null || realm.isClosed()) {
            realm = new Realm();
            THREAD_INSTANCE.set(realm);
        }
        realm.references++;
        return realm;
    }

    public boolean isClosed() {
        return references == 0;
    }

    /**
     * The last close of the instance ends a transaction left open.
     */
    @Override
    public void close() {
        if (references > 0 && --references == 0 && inTransaction) {
            endTransaction();
        }
    }

    public boolean isInTransaction() {
        return inTransaction;
    }

    public void beginTransaction() {
        checkOpen();
        if (inTransaction) {
            throw new IllegalStateException("The Realm is already in a write transaction. Nested transactions are not allowed.");
        }
        MemoryStore.WRITE_LOCK.lock();
        inTransaction = true;
    }

    public void commitTransaction() {
        if (!inTransaction) {
            throw new IllegalStateException("Changing Realm data can only be done from inside a transaction.");
        }
        endTransaction();
    }

    private void endTransaction() {
        inTransaction = false;
        MemoryStore.changed();
        MemoryStore.WRITE_LOCK.unlock();
    }

    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } finally {
            if (inTransaction) {
                endTransaction();
            }
        }
    }

    public <E extends RealmModel> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        return new RealmQuery<>(() -> MemoryStore.all(clazz));
    }

    public <E extends RealmModel> E copyToRealm(E object) {
        return copyIn(object, false, new IdentityHashMap<>());
    }

    public <E extends RealmModel> List<E> copyToRealm(Iterable<E> objects) {
        final Map<Object, Object> done = new IdentityHashMap<>();
        final List<E> stored = new ArrayList<>();
        for (E object : objects) {
            stored.add(copyIn(object, false, done));
        }
        return stored;
    }

    /**
     * Stores the object, or, when an object with its primary key is stored, gives that one the
     * object's values and returns it.
     */
    public <E extends RealmModel> E copyToRealmOrUpdate(E object) {
        if (object != null && MemoryStore.primaryKey(object.getClass()) == null) {
            throw new IllegalArgumentException("A RealmObject with no @PrimaryKey cannot be updated: " + object.getClass());
        }
        return copyIn(object, true, new IdentityHashMap<>());
    }

    /**
     * A detached copy, with detached copies of the objects it links to.
     */
    public <E extends RealmModel> E copyFromRealm(E object) {
        return copyOut(object, new IdentityHashMap<>());
    }

    public <E extends RealmModel> List<E> copyFromRealm(Iterable<E> objects) {
        final Map<Object, Object> done = new IdentityHashMap<>();
        final List<E> copies = new ArrayList<>();
        for (E object : objects) {
            copies.add(copyOut(object, done));
        }
        return copies;
    }

    private <E extends RealmModel> E copyIn(E object, boolean update, Map<Object, Object> done) {
        checkOpen();
        MemoryStore.checkInTransaction();
        if (object == null) {
            throw new IllegalArgumentException("Null objects cannot be copied into Realm.");
        }
        return MemoryStore.copy(object, true, update, done);
    }

    private <E extends RealmModel> E copyOut(E object, Map<Object, Object> done) {
        checkOpen();
        if (!MemoryStore.isManaged(object)) {
            throw new IllegalArgumentException("Only valid managed objects can be copied from Realm.");
        }
        return MemoryStore.copy(object, false, false, done);
    }

    private void checkOpen() {
        if (isClosed()) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }
}

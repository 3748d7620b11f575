/*
 * Stand-in for Realm's io.realm API used by this app, storing objects in memory.
 * The static helpers for model objects that the app calls.
 */
package io.realm;

import java.util.Collections;

public abstract class RealmObject implements RealmModel {

    /**
     * Removes a stored object from the store and from the links and lists that hold it.
     */
    public static <E extends RealmModel> void deleteFromRealm(E object) {
        if (!MemoryStore.isManaged(object)) {
            throw new IllegalArgumentException("Object not managed by Realm, so it cannot be removed.");
        }
        MemoryStore.delete(Collections.singletonList(object));
    }

    /**
     * True for objects in the store, false for objects the app made and for detached copies.
     */
    public static <E extends RealmModel> boolean isManaged(E object) {
        return MemoryStore.isManaged(object);
    }
}

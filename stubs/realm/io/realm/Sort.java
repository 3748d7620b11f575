/*
 * Stand-in for Realm's io.realm API used by this app, storing objects in memory.
 * Order of RealmResults.sort and RealmQuery.sort.
 */
package io.realm;

public enum Sort {
    ASCENDING,
    DESCENDING
}

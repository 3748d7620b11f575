/*
 * Stand-in for Realm's io.realm API used by this app, storing objects in memory.
 * Realm's generated proxies implement this. Here no object is a proxy, so the models' constructor
 * check never calls it.
 */
package io.realm.internal;

public interface RealmObjectProxy {

    void realm$injectObjectContext();
}

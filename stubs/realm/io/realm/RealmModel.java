/*
 * Stand-in for Realm's io.realm API used by this app, storing objects in memory.
 * Marker for classes whose objects the store keeps.
 */
package io.realm;

public interface RealmModel {
}

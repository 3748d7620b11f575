/*
 * Stand-in for Realm's io.realm API used by this app, storing objects in memory.
 * The Kotlin extension of io.realm.kotlin that the app imports.
 */
package io.realm.kotlin

import io.realm.RealmModel
import io.realm.RealmObject

/**
 * Removes this stored object from the store, as RealmObject.deleteFromRealm does.
 */
fun RealmModel.deleteFromRealm() {
    RealmObject.deleteFromRealm(this)
}

/*
 * Opens the default Realm for one callback and closes it through use, even when the callback
 * throws. writeReadTransaction also runs the callback inside a write transaction.
 */
package com.ut.eld

import io.realm.Realm
import kotlin.io.use

/**
 * RealmProvider provides realm db instance
 * with close realm functionality.
 */

class RealmProvider {

    companion object {

        private fun getRealmInstance(): Realm {
            return Realm.getDefaultInstance()
        }

        fun readOnlyTransaction(function: (realm: Realm) -> Unit) {
            getRealmInstance().use {
                function.invoke(it)
            }
        }

        fun writeReadTransaction(function: (realm: Realm) -> Unit) {
            getRealmInstance().use {
                it.write({
                    function.invoke(it)
                })
            }
        }
    }
}

fun Realm.write(function: (realm: Realm) -> Unit) {
    // An open transaction is reused instead of starting a nested one, so write can be called from
    // inside another write.
    if (this.isInTransaction) {
        function(this)
    } else {
        this.executeTransaction {
            function(it)
        }
    }

}

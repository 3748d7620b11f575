/*
 * Wraps a LiveData so that consecutive equal values are dropped. The first value is always
 * forwarded, even null. After that, any value equal to the previous one is skipped, so A, A, B,
 * null, null posts A, B, null.
 */
package com.ut.eld

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.Observer

fun <T> LiveData<T>.getDistinct(): LiveData<T> {
    var lastObj: T? = null
    var initialized = false
    val distinctLiveData = MediatorLiveData<T>()

    distinctLiveData.addSource(this, object : Observer<T> {
        override fun onChanged(obj: T) {
            if (!initialized) {
                initialized = true
            } else {
                if ((obj != null || lastObj == null) && obj == lastObj) return
            }
            lastObj = obj
            // postValue hands delivery to the main thread, and several quick posts can coalesce
            // into the last one.
            distinctLiveData.postValue(obj)
        }
    })

    return distinctLiveData
}

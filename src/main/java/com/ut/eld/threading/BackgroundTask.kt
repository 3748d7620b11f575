package com.ut.eld.threading

import com.ut.eld.shared.Logger
import java.util.concurrent.Future

/**
 * Starts [work] on the background executor as soon as it is built and hands its result (null when
 * the work threw) to [callback] on the main thread, unless the task was cancelled first.
 */
class BackgroundTask<T>(work: Work<T>, callback: Callback<T>?) {

    fun interface Work<T> {
        fun doInBackground(): T?
    }

    fun interface Callback<T> {
        fun onPostExecute(result: T?)
    }

    @Volatile
    var isCancelled = false
        private set

    private val future: Future<*> = AppExecutors.background.submit {
        val result = try {
            work.doInBackground()
        } catch (e: Exception) {
            Logger.e(TAG, "background work failed", e)
            null
        }
        if (!isCancelled && callback != null) {
            AppExecutors.mainThread.execute {
                if (!isCancelled) callback.onPostExecute(result)
            }
        }
    }

    fun cancel() {
        isCancelled = true
        future.cancel(false)
    }

    private companion object {
        const val TAG = "BackgroundTask"
    }
}

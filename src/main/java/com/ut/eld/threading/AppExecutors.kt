package com.ut.eld.threading

import java.util.concurrent.Executor
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * The app's shared executors. Callers from several versions reach them as properties
 * (`AppExecutors.diskIO`, Java `INSTANCE.getDiskIO()`), as functions (`AppExecutors.diskIO()`),
 * through `instance`, `Companion` and `ExecutorHolder`; all of these are the same executors.
 */
object AppExecutors {
    val diskIO: Executor by lazy {
        // A single thread keeps disk tasks in submission order.
        Executors.newSingleThreadExecutor()
    }

    @get:JvmName("networkIOExecutor")
    val networkIO: Executor by lazy {
        // Up to six network calls run at once.
        Executors.newFixedThreadPool(6)
    }
    val locationIO: Executor by lazy {
        Executors.newFixedThreadPool(2)
    }
    val mainThread: Executor by lazy {
        MainThreadExecutor()
    }

    /** General background work (BackgroundTask, PDF and report jobs). */
    val background: ExecutorService by lazy {
        Executors.newCachedThreadPool()
    }

    val instance: AppExecutors get() = this

    fun diskIO(): Executor = diskIO

    fun networkIO(): Executor = networkIO

    /** The same as [networkIO]. */
    fun getNetworkIO(): Executor = networkIO

    fun mainThread(): Executor = mainThread

    fun background(): Executor = background

    fun backgroundExecutor(): Executor = background

    fun get(): Executor = background

    object Companion {
        fun diskIO(): Executor = AppExecutors.diskIO
        fun networkIO(): Executor = AppExecutors.networkIO
        fun mainThread(): Executor = AppExecutors.mainThread
    }

    object ExecutorHolder {
        fun background(): Executor = AppExecutors.background
        fun mainThread(): Executor = AppExecutors.mainThread
        fun diskIO(): Executor = AppExecutors.diskIO
        fun networkIO(): Executor = AppExecutors.networkIO
    }
}

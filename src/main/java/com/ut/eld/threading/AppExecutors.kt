package com.ut.eld.threading

import java.util.concurrent.Executor
import java.util.concurrent.Executors

object AppExecutors{
    val diskIO : Executor by lazy {
        // A single thread keeps disk tasks in submission order.
        Executors.newSingleThreadExecutor()
    }
    val networkIO : Executor by lazy {
        // Up to six network calls run at once.
        Executors.newFixedThreadPool(6)
    }
    val locationIO : Executor by lazy {
        Executors.newFixedThreadPool(2)
    }
    val mainThread : Executor by lazy {
        MainThreadExecutor()
    }
}

package com.ut.eld.threading

/** Delivers interactor results on the main thread. */
class MainThreadPostExecution : PostExecution {
    override fun post(runnable: Runnable) {
        AppExecutors.mainThread.execute(runnable)
    }
}

package com.ut.eld.threading

import java.util.concurrent.Executor

/** Where an interactor delivers its results; [post] and [execute] do the same. */
interface PostExecution : Executor {
    fun post(runnable: Runnable)

    override fun execute(command: Runnable) = post(command)
}

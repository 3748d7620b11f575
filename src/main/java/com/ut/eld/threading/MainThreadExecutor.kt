package com.ut.eld.threading

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor

/** Runs each command on the main (UI) thread's looper. */
class MainThreadExecutor : Executor {
    private val handler = Handler(Looper.getMainLooper())

    override fun execute(command: Runnable) {
        handler.post(command)
    }
}

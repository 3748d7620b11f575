package com.ut.eld.view.chat.core.network

import java.util.concurrent.Executor
import java.util.concurrent.Executors

/**
 * The chat's own threads, apart from [com.ut.eld.threading.AppExecutors] so that a long-poll sync
 * never holds up other work.
 */
object ChatExecutor {

    /**
     * Chat syncs and chat-info loads. Each starts at once: a new sync does not wait behind the long
     * poll in flight but cancels it (ChatService), and the chat screen loads meanwhile.
     */
    val chatIO: Executor by lazy { Executors.newCachedThreadPool() }

    /** Storing outgoing messages and uploading their attachments, in order. */
    val uploadIO: Executor by lazy { Executors.newSingleThreadExecutor() }

    /**
     * Cancelling a request in flight, which must not wait behind [chatIO]: it runs at once on the
     * sync's own thread, so it is done before that sync's request starts and never cancels it.
     */
    val killConnectionIO: Executor = Executor { it.run() }
}

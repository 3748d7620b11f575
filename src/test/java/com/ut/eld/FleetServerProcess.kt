package com.ut.eld

import java.io.File

/** Runs stubs/server/FleetServer.java on a free port, on a copy of its data file that [edit] may change. */
class FleetServerProcess(edit: (String) -> String = { it }) : AutoCloseable {
    private val data = File.createTempFile("fleet", ".xml").apply {
        writeText(edit(File("stubs/server/data.xml").readText()))
    }
    private val process: Process = ProcessBuilder(
        File(System.getProperty("java.home"), "bin/java").path, "stubs/server/FleetServer.java", "0",
        data.path, "--save", data.path
    ).redirectErrorStream(true).start()

    val port: Int = process.inputStream.bufferedReader().let { out ->
        generateSequence { out.readLine() }
            .firstNotNullOfOrNull { Regex("listening on port (\\d+)").find(it)?.groupValues?.get(1) }
            ?.toInt().also { Thread { out.forEachLine { } }.apply { isDaemon = true }.start() }
            ?: error("FleetServer did not start")
    }

    val url: String get() = "http://127.0.0.1:$port"

    /** What the server holds now, as XML. */
    fun state(): String = java.net.URL("$url/admin/state").readText()

    override fun close() {
        process.destroy()
        data.delete()
    }
}

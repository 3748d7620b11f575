package eld.adapter

import android.content.Context
import firmware.IoSixFirmwareDataSource
import java.io.File

/** Puts the IOSiX firmware image shipped in the app's assets where the adapter SDK can read it. */
object EldFileManager2 {

    /**
     * Copies firmware [version] from the assets into the app's files and returns its path, or null
     * when the assets hold no image for that version.
     */
    @JvmStatic
    fun copyFirmware(version: Int, context: Context): String? {
        val source = IoSixFirmwareDataSource(context.assets)
        val input = source.open(version) ?: return null
        val dir = File(context.filesDir, "firmware").apply { mkdirs() }
        val target = File(dir, source.fileName(version))
        return runCatching {
            input.use { ins -> target.outputStream().use { ins.copyTo(it) } }
            target.absolutePath
        }.getOrElse {
            Logger2.logError("EldFileManager2", "copyFirmware $version: $it")
            null
        }
    }
}

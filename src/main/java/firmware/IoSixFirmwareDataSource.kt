package firmware

import android.content.res.AssetManager
import java.io.InputStream

/**
 * Reads the IOSiX firmware images shipped in the app's assets ("firmware/iosix_<version>.bin").
 * Without a version-specific image the default one ("firmware/iosix.bin") is used.
 */
class IoSixFirmwareDataSource(private val assets: AssetManager) {

    fun fileName(version: Int): String = "iosix_$version.bin"

    fun open(version: Int): InputStream? =
        runCatching { assets.open("$DIR/${fileName(version)}") }.getOrNull()
            ?: runCatching { assets.open("$DIR/$DEFAULT") }.getOrNull()

    fun hasFirmware(version: Int): Boolean = open(version)?.use { true } ?: false

    companion object {
        private const val DIR = "firmware"
        private const val DEFAULT = "iosix.bin"
    }
}

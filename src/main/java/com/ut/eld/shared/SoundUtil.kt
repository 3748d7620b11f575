package com.ut.eld.shared

import android.content.Context
import android.media.AudioManager
import android.media.ToneGenerator
import android.os.Handler

/**
 * The warning beep (the driving screen's HOS warnings); silent while sound is off in the settings.
 */
object SoundUtil {

    private const val BEEP_MS = 500

    @JvmStatic
    fun play(context: Context) {
        if (!Pref.isSoundOn()) return
        val tone = ToneGenerator(AudioManager.STREAM_NOTIFICATION, ToneGenerator.MAX_VOLUME)
        tone.startTone(ToneGenerator.TONE_PROP_BEEP2, BEEP_MS)
        Handler(context.mainLooper).postDelayed({ tone.release() }, BEEP_MS.toLong())
    }
}

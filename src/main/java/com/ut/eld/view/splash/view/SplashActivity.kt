package com.ut.eld.view.splash.view

import android.content.Context
import android.content.Intent
import com.ut.eld.R
import com.ut.eld.shared.AbsActivityKt

class SplashActivity : AbsActivityKt() {

    override val layout: Int
        get() = R.layout.activity_splash

    /**
     * Nothing to set up after inflation; only the layout is shown.
     */
    override fun onInflated() {

    }

    companion object {

        /**
         * Starts the app over from its launcher screen, which checks the session again.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, SplashActivity::class.java))
        }
    }
}

package com.ut.eld.view.splash.view

import com.ut.eld.R
import com.ut.eld.shared.AbsActivityKt

class SplashActivity : AbsActivityKt() {

    override fun getLayout(): Int {
        return R.layout.activity_splash
    }

    /**
     * Nothing to set up after inflation; only the layout is shown.
     */
    override fun onInflated() {

    }

}

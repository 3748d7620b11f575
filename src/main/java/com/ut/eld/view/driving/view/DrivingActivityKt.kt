package com.ut.eld.view.driving.view

import android.content.Context
import android.content.Intent
import com.ut.eld.R
import com.ut.eld.shared.AbsActivityKt

/**
 * Driving mode screen, opened by App.startDriving when the truck starts to move. Its layout holds
 * the container of the driving screen (DrivingFragment), which joins the build later.
 */
class DrivingActivityKt : AbsActivityKt() {

    override val layout: Int
        get() = R.layout.activity_driving

    override fun onInflated() {
    }

    companion object {
        /**
         * Started from the application context, so the screen opens in a new task.
         */
        fun start(context: Context) {
            val intent = Intent(context, DrivingActivityKt::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}

package com.ut.eld.view.driving.view

import android.content.Context
import android.content.Intent
import com.ut.eld.R
import com.ut.eld.loadFragment
import com.ut.eld.view.AbsActivity

/**
 * Driving mode screen, opened by App.startDriving when the truck starts to move: it shows the
 * driving screen (DrivingFragment), and the change-status form over it. It closes when driving
 * ends (the "finish driving" broadcast) or once a new status is saved.
 */
class DrivingActivityKt : AbsActivity() {

    override fun onRequestLayout(): Int = R.layout.activity_driving

    override fun onCreateActivity() {
        super.onCreateActivity()
        // After a re-creation the fragment manager restores the fragments itself.
        if (supportFragmentManager.findFragmentById(R.id.content_frame) == null) {
            loadFragment(DrivingFragment.newInstance())
        }
    }

    override fun finishDriving() {
        finish()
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

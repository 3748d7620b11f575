/*
 * Hosts the inspection screens: starting this activity shows the inspection menu fragment as its
 * first content, loaded through the shared loadFragment helper once the base activity calls
 * onInit.
 */
package com.ut.eld.view.inspection

import android.content.Context
import android.content.Intent
import databinding.ActivityContentFrameBinding
import com.ut.eld.loadFragment
import com.ut.eld.view.AbsEldActivity
import com.ut.eld.view.inspection.module.InspectionModuleFragment

class InspectionActivity : AbsEldActivity<ActivityContentFrameBinding>(ActivityContentFrameBinding::inflate) {

    override fun onInit() {
        loadFragment(InspectionModuleFragment.newInstance(), false)
    }

    companion object {

        /**
         * Needs only a Context, so any screen can open inspection mode without passing extras.
         */
        fun start(context: Context) {
            context.startActivity(Intent(context, InspectionActivity::class.java))
        }

    }

}

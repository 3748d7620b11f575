/*
 * Hosts a NavHostFragment in activity_nav_host and, once the layout is inflated, swaps in the
 * graph given by getNavGraphId before storing the controller for subclasses. navController is
 * lateinit, so reading it before onInflated throws.
 */
package com.ut.eld

import androidx.navigation.NavController
import androidx.navigation.findNavController
import androidx.navigation.fragment.NavHostFragment

abstract class AbsNavHostActivity : AbsLocationAwareActivity() {
    protected lateinit var navController: NavController

    override val layout: Int
        get() = R.layout.activity_nav_host


    override fun onInflated() {
        navHostInit()
    }

    private fun navHostInit() {
        if (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) != null) {
            val navHost = supportFragmentManager
                .findFragmentById(R.id.nav_host_fragment) as NavHostFragment
            val navController = navHost.navController
            val inflater = navController.navInflater
            val navGraphId = getNavGraphId()
            // A graph id of zero or less keeps the host fragment's current graph.
            if (navGraphId > 0) {
                val graph = inflater.inflate(navGraphId)
                navHost.navController.graph = graph
            }
        }
        // Looked up from the view even when the fragment lookup above failed.
        navController = findNavController(R.id.nav_host_fragment)
    }
}

/*
 * Log tab view model with no members; all behaviour comes from EldViewModel.
 */
package com.ut.eld.view.tab.log

import android.app.Application
import com.ut.eld.shared.EldViewModel

class LogViewModel(application: Application) : EldViewModel(application)

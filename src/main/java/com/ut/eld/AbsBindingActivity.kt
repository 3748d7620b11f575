package com.ut.eld

import android.view.LayoutInflater
import androidx.viewbinding.ViewBinding
import com.ut.eld.view.AbsEldActivity

/**
 * The view-binding screen base under its other name; everything is in [AbsEldActivity].
 */
abstract class AbsBindingActivity<VB : ViewBinding>(
    inflate: (LayoutInflater) -> VB
) : AbsEldActivity<VB>(inflate)

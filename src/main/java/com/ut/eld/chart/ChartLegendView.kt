/*
 * Shows one legend entry: an inflated layout whose text and card color are set by bind, with the
 * color picked from the ChartColorType last bound (Hos14 before any bind). The paint getter builds
 * a new anti-aliased Paint, 3 pixels wide, in that same color on each read, so it follows later
 * binds.
 */
package com.ut.eld.chart

import android.content.Context
import android.graphics.Paint
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import androidx.core.content.ContextCompat

import com.ut.eld.R

import databinding.ChartMarkBinding

class ChartLegendView(context: Context, attributeSet: AttributeSet?) : FrameLayout(context, attributeSet) {
    private val binding = ChartMarkBinding.inflate(LayoutInflater.from(context))
    private var colorType = ChartColorType.Hos14

    private val primaryColor: Int
        get() = ContextCompat.getColor(context, colorResOf(colorType))

    init {
        // FrameLayout skips onDraw by default; this turns drawing on.
        setWillNotDraw(false)
        addView(binding.root)
    }

    /**
     * Hos14, Ssb and Range share colorPrimary, while Hos34 and Adc each get their own color.
     */
    private fun colorResOf(type: ChartColorType): Int {
        return when (type) {
            ChartColorType.Hos14,
            ChartColorType.Ssb,
            ChartColorType.Range -> R.color.colorPrimary

            ChartColorType.Hos34 -> R.color.mark34

            ChartColorType.Adc -> R.color.red
        }
    }

    fun bind(text: String, type: ChartColorType) {
        colorType = type
        binding.text.text = text
        binding.coloredCard.setCardBackgroundColor(primaryColor)
    }

    val paint: Paint
        get() {
            return Paint(Paint.ANTI_ALIAS_FLAG).apply {
                strokeWidth = 3f
                color = primaryColor
            }
        }

}

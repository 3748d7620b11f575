/*
 * Collects finger strokes into one Path, draws it on screen and can render it to a white-backed
 * bitmap; clear empties the path.
 */
package com.ut.eld.view.certification

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/** The box the driver signs in with a finger: the strokes are drawn in black on white. */
class SignatureView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    private val path = Path()

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        style = Paint.Style.STROKE
        strokeWidth = 6f
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }

    fun clear() {
        path.reset()
        invalidate()
    }

    /** The signature as drawn, or null while the box is empty. */
    fun toBitmap(): Bitmap? {
        if (path.isEmpty) return null
        // createBitmap rejects a zero width or height, which a view not yet laid out has, hence at
        // least 1.
        return Bitmap.createBitmap(width.coerceAtLeast(1), height.coerceAtLeast(1), Bitmap.Config.ARGB_8888).also {
            Canvas(it).apply {
                // A new ARGB bitmap is transparent, so white is filled in first.
                drawColor(Color.WHITE)
                drawPath(path, paint)
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Other actions return false and draw nothing.
        when (event.actionMasked) {
            // Each touch-down starts a new contour, so separate strokes stay apart in the one
            // path.
            MotionEvent.ACTION_DOWN -> path.moveTo(event.x, event.y)
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> path.lineTo(event.x, event.y)
            else -> return false
        }
        invalidate()
        return true
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawPath(path, paint)
    }
}

/*
 * Draws a looping sonar effect: five concentric circles centred on the canvas grow from nothing to
 * a diameter equal to the bounds width while fading out. One ValueAnimator drives all the circles,
 * giving each a progress value shifted by a fifth of the cycle, and every update triggers a
 * redraw. The loop runs only while the drawable is visible, because setVisible starts and cancels
 * the animator.
 */
package com.daltetec.sestyc.Activities.NearbyPeople

import android.animation.ValueAnimator
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.view.animation.LinearInterpolator

class SonarDrawable(
    private val color: Int
) : Drawable() {

    /**
     * SonarCircle reads the host bounds through a function on every update and draw, so it sees
     * the current bounds rather than those at construction.
     */
    class SonarCircle(
        private val color: Int,
        private val dBounds: () -> Rect
    ) {
        private var progress = 0f
        private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = this@SonarCircle.color}
        private val rect = RectF()

        private fun withAlpha(color: Int, alpha: Int): Int {
            return Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color))
        }

        fun draw(canvas: Canvas) {
            val centerX = canvas.width / 2f
            val centerY = canvas.height / 2f
            // rect.left equals centerX minus halfWidth, so the radius works out to half the bounds
            // width times progress; with a width of 200 and progress 0.5 the radius is 50.
            val radius = dBounds().exactCenterX() - rect.left

            canvas.drawCircle(centerX, centerY, radius, paint)
        }

        fun update(value: Float) {
            progress = value
            val halfWidth = dBounds().width() * value / 2f
            val halfHeight = dBounds().height() * value / 2f
            rect.left = dBounds().exactCenterX() - halfWidth
            rect.top = dBounds().exactCenterY() - halfHeight
            rect.right = dBounds().exactCenterX() + halfWidth
            rect.bottom = dBounds().exactCenterY() + halfHeight

            // Alpha falls linearly as the circle grows: progress 0.5 gives (1 - 0.5) * 255 = 127,
            // and progress near 1 gives a nearly transparent ring.
            paint.color = withAlpha(color, ((1 - value) * 255).toInt())
        }
    }

    private val circles = Array(5) {
        SonarCircle(color, ::getBounds)
    }

    private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = 3000L
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
        addUpdateListener { animation ->
            var progressAcc = animation.animatedFraction
                // Each circle gets the animator fraction plus (i + 1) fifths, wrapped back below
                // 1; at fraction 0.3 the circles get 0.5, 0.7, 0.9, 0.1 and 0.3, so the rings stay
                // evenly spaced.
                for (i in circles.indices) {
                    val offset = 1f / circles.size
                    progressAcc += offset
                    if (progressAcc >= 1f) progressAcc -= 1f
                    circles[i].update(progressAcc)
                }
                invalidateSelf()
        }
    }

    override fun draw(canvas: Canvas) {
        circles.forEach { it.draw(canvas) }
    }

    override fun setAlpha(alpha: Int) {}

    override fun setColorFilter(colorFilter: ColorFilter?) {}

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    override fun setVisible(visible: Boolean, restart: Boolean): Boolean {
        // Start only when visible and not already running, so repeated calls with the same
        // value do not restart the loop.
        val changed = super.setVisible(visible, restart)
        if (visible) {
            if (!animator.isStarted) animator.start()
        } else {
            animator.cancel()
        }
        return changed
    }

    private companion object
}

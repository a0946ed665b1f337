/*
 * A full-size overlay that shows snow falling without end, and that stops it when the view leaves
 * its window. Construction inflates the layout, reads the flake size, speeds and two shades of
 * white from resources, and decodes the flake bitmaps. It then posts a delayed start of a confetti
 * manager that emits flakes from a line just above the inner container. The view is also the
 * manager's ConfettoGenerator, so the library calls back into generateConfetto for every new
 * flake. The manager that is started is kept so that onDetachedFromWindow can terminate it.
 */
package io.solbetor.elfmail.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import com.github.jinatonic.confetti.ConfettiManager
import com.github.jinatonic.confetti.ConfettiSource
import com.github.jinatonic.confetti.ConfettoGenerator
import com.github.jinatonic.confetti.confetto.Confetto
import com.github.jinatonic.confetti.confetto.ShimmeringConfetto
import io.solbetor.elfmail.R
import kotlinx.android.synthetic.main.view_snow.view.*
import java.util.ArrayList
import java.util.Random

class SnowView : FrameLayout, ConfettoGenerator {

    @ColorInt
    private var darkWhite: Int = 0
    @ColorInt
    private var lightWhite: Int = 0
    private var size: Int = 0
    private var velocityNormal: Int = 0
    private var velocitySlow: Int = 0

    /**
     * List of snow flake bitmaps
     */
    private lateinit var snowFlakeBitmaps: List<Bitmap>

    /**
     * The running snow, terminated when the view leaves its window.
     */
    private var snowManager: ConfettiManager? = null

    /**
     * Each read builds a new, unstarted manager; it is read inside the delayed runnable, so
     * container.width is taken after the delay rather than during construction, when no layout
     * pass has run yet and the width would be 0.
     */
    private val confettiManager: ConfettiManager
        get() {
            val startY = -size
            val endX = container.width
            val endY = -size
            // The source is a horizontal line one flake size above the top edge, so flakes enter
            // from off screen; with an 8dp size at density 2 that line lies at y = -16 px.
            val source = ConfettiSource(0, startY, endX, endY)
            return ConfettiManager(context, this, source, container)
                .setVelocityX(0f, velocitySlow.toFloat())
                .setVelocityY(velocityNormal.toFloat(), velocitySlow.toFloat())
                .setInitialRotation(INITIAL_ROTATION, INITIAL_ROTATION)
                .setRotationalAcceleration(ROTATIONAL_ACCELERATION.toFloat(), ROTATIONAL_ACCELERATION_DEVIATION.toFloat())
                .setTargetRotationalVelocity(TARGET_ROTATIONAL_VELOCITY.toFloat())
        }

    constructor(context: Context) : super(context) {
        buildLayout()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        buildLayout()
    }

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        buildLayout()
    }

    private fun buildLayout() {
        LayoutInflater.from(context).inflate(R.layout.view_snow, this, true)

        context.resources.let {
            size = it.getDimensionPixelSize(R.dimen.size_8dp)

            velocitySlow = it.getDimensionPixelOffset(R.dimen.velocity_25dp)
            velocityNormal = it.getDimensionPixelOffset(R.dimen.velocity_50dp)

            darkWhite = it.getColor(R.color.colorDarkWhite)
            lightWhite = it.getColor(R.color.colorWhite)
        }
        // The bitmaps must be set before showAnimation, because generation indexes into this list.
        snowFlakeBitmaps = constructBitmapsForConfetti()
        showAnimation()
    }

    private fun showAnimation() {
        // Handler() binds to the looper of the constructing thread, so the manager is created and
        // started there.
        Handler().postDelayed({
            snowManager = confettiManager
                .setNumInitialCount(0)
                .setEmissionDuration(Long.MAX_VALUE)
                .setEmissionRate(EMISSION_RATE.toFloat())
                .animate()

        }, DELAY_MILLIS)
    }

    override fun onDetachedFromWindow() {
        // Null until the delayed start has run.
        snowManager?.terminate()
        super.onDetachedFromWindow()
    }

    private fun constructBitmapsForConfetti(): List<Bitmap> {
        val bitmap1 = BitmapFactory.decodeResource(resources, R.drawable.snowflake1)
        val bitmap2 = BitmapFactory.decodeResource(resources, R.drawable.snowflake6)

        val bitmaps = ArrayList<Bitmap>()
        bitmaps.add(bitmap1)
        bitmaps.add(bitmap2)

        return bitmaps
    }

    override fun generateConfetto(random: Random): Confetto {
        // With two bitmaps, nextInt(2) yields 0 or 1, so each flake takes one of them at random;
        // an empty list would throw here.
        val bitmap = snowFlakeBitmaps[random.nextInt(snowFlakeBitmaps.size)]
        return ShimmeringConfetto(bitmap, lightWhite, darkWhite, WAVE_LENGTH, random)
    }
}

/**
 * Wait before the first emission, and flakes emitted per second.
 */
private const val DELAY_MILLIS = 500L
private const val EMISSION_RATE = 10
private const val INITIAL_ROTATION = 180
private const val ROTATIONAL_ACCELERATION = 360
private const val ROTATIONAL_ACCELERATION_DEVIATION = 180
private const val TARGET_ROTATIONAL_VELOCITY = 360
/**
 * Shimmer period in milliseconds, passed to every ShimmeringConfetto.
 */
private const val WAVE_LENGTH = 1000L

/*
 * Shows a live countdown of days, hours, minutes and seconds until midnight on 25 December of the
 * current year. Each constructor inflates the clock layout into this view and immediately starts a
 * one-second CountDownTimer whose ticks write into four TextViews. The timer keeps running until
 * cancelTimer is called, so the owner must call it when the view is no longer needed.
 */
package io.solbetor.elfmail.kidzone.countdown

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import io.solbetor.elfmail.R
import org.joda.time.DateTime
import org.joda.time.Period
import org.joda.time.PeriodType
import org.joda.time.chrono.ISOChronology

private const val DECEMBER = 12
private const val CHRISTMAS_DAY = 25

class CountDownClockLayout : ConstraintLayout {

    /**
     * Timer created in startTimer; kept so cancelTimer can stop it.
     */
    private var cTimer: CountDownTimer? = null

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
        LayoutInflater.from(context).inflate(R.layout.view_countdown_clock, this, true)


        startTimer()
    }

    private fun startTimer() {
        val currentDateTime = DateTime.now()
        // Midnight at the start of Christmas Day, built from the current year in the default time
        // zone.
        val christmas = DateTime(currentDateTime.year, DECEMBER, CHRISTMAS_DAY, 0, 0, 0, 0)
        val difference = christmas.millis - DateTime.now().millis


        // Ticks every 1000 ms. For example, 90061000 ms remaining gives days 1, hours 1, minutes 1
        // and seconds 1.
        cTimer = object : CountDownTimer(difference, 1000) {
            override fun onFinish() {

            }

            override fun onTick(millisUntilFinished: Long) {
                val period = Period(millisUntilFinished, PeriodType.yearMonthDayTime(), ISOChronology.getInstanceUTC())
                // Ticks continue while detached, so the TextViews are only written while the view
                // is attached.
                if (isAttachedToWindow) {
                    findViewById<TextView>(R.id.dayTimeTextView).text = period.days.toString()
                    findViewById<TextView>(R.id.hoursTimeTextView).text = period.hours.toString()
                    findViewById<TextView>(R.id.minsTimeTextView).text = period.minutes.toString()
                    findViewById<TextView>(R.id.secsTimeTextView).text = period.seconds.toString()
                }
            }
        }
        cTimer?.start()
    }


    /**
     * Stops further ticks; does nothing if no timer was created.
     */
    fun cancelTimer() {
        if (cTimer != null) cTimer!!.cancel()
    }
}

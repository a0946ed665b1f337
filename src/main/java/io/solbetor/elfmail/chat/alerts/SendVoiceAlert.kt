/*
 * Drives a voice recording panel. One button toggles between recording and stopped, while a send
 * button and a play button each report a request. All of these go out as RecordVoiceStates on the
 * public sendMediaSubject, not through yes. currentState records whether recording is on, so
 * repeated taps alternate between RECORDING and STOPPED. The view itself only updates its button
 * text, timer and play button. dismiss emits only what is pushed into the public dismissSubject,
 * which this class never does, and yes and no never emit.
 */
package io.solbetor.elfmail.chat.alerts

import android.content.Context
import android.os.SystemClock
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.Chronometer
import android.widget.ImageButton
import androidx.constraintlayout.widget.ConstraintLayout
import io.solbetor.elfmail.R
import io.solbetor.elfmail.utils.Alert
import rx.Observable
import rx.subjects.PublishSubject

class SendVoiceAlert : ConstraintLayout, Alert<RecordVoiceStates> {

    val sendMediaSubject: PublishSubject<RecordVoiceStates> = PublishSubject.create()
    val dismissSubject: PublishSubject<Void> = PublishSubject.create()

    /**
     * Starts as STOPPED, so the first tap on the record button starts recording.
     */
    private var currentState: RecordVoiceStates = RecordVoiceStates.STOPPED

    constructor(context: Context) : super(context) {
        buildLayout()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        buildLayout()
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        buildLayout()
    }

    private fun buildLayout() {
        val layout: View = LayoutInflater.from(context).inflate(R.layout.alert_send_voice, this, true)

        val recStart: Button = layout.findViewById(R.id.record_start)

        recStart.setOnClickListener(object: OnClickListener {
            override fun onClick(v: View?) {
                if (currentState == RecordVoiceStates.STOPPED) {
                    currentState = RecordVoiceStates.RECORDING
                    sendMediaSubject.onNext(RecordVoiceStates.RECORDING)
                    (v as Button).text = "Stop Recording"
                    val chronometer = layout.findViewById<Chronometer>(R.id.record_progress_text)
                    // Setting base to the current elapsed time makes the chronometer count up from
                    // zero for each new recording.
                    chronometer.base = SystemClock.elapsedRealtime()
                    layout.findViewById<Chronometer>(R.id.record_progress_text).start()
                    val recPlay = layout.findViewById<ImageButton>(R.id.record_play)
                    // The play button is hidden while recording and shown again once recording
                    // stops.
                    recPlay.visibility = View.INVISIBLE
                } else {
                    (v as Button).text = "Record"
                    layout.findViewById<Chronometer>(R.id.record_progress_text).stop()
                    val recPlay = layout.findViewById<ImageButton>(R.id.record_play)
                    recPlay.visibility = View.VISIBLE

                    currentState = RecordVoiceStates.STOPPED
                    sendMediaSubject.onNext(RecordVoiceStates.STOPPED)
                }
            }
        })
        val recSend: Button = layout.findViewById(R.id.record_send)
        recSend.setOnClickListener(object: OnClickListener {
            override fun onClick(v: View?) {
                // Neither send nor play changes currentState; they only notify listeners, whatever
                // mode the panel is in.
                sendMediaSubject.onNext(RecordVoiceStates.SEND)
            }
        })
        val recPlay: ImageButton = layout.findViewById(R.id.record_play)
        recPlay.setOnClickListener(object: OnClickListener {
            override fun onClick(v: View?) {
                sendMediaSubject.onNext(RecordVoiceStates.PLAYING)
            }
        })

    }

    override val dismiss: Observable<Void>
        get() = dismissSubject.asObservable()
    override val no: Observable<Void>
        get() = Observable.never()
    override val yes: Observable<RecordVoiceStates>
        get() = Observable.never()

}

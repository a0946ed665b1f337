/*
 * Offers a choice between camera and gallery as an inflated view that reports the choice through
 * the Alert interface. Every constructor inflates the same layout, and each button pushes its
 * option into a PublishSubject that is exposed as yes. Both dismiss and no never emit, so a chosen
 * SendMediaOptions value is the only signal this alert gives.
 */
package io.solbetor.elfmail.chat.alerts

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import androidx.constraintlayout.widget.ConstraintLayout
import io.solbetor.elfmail.R
import io.solbetor.elfmail.utils.Alert
import rx.Observable
import rx.subjects.PublishSubject

class SendMediaAlert : ConstraintLayout, Alert<SendMediaOptions> {
    /**
     * A PublishSubject delivers only to current subscribers, so a tap made before anything
     * subscribes to yes is lost.
     */
    private val mSendMediaSubject: PublishSubject<SendMediaOptions> = PublishSubject.create()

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
        // With attachToRoot set to true, inflate returns this view itself, so the lookups below
        // search the newly inflated children.
        val layout: View = LayoutInflater.from(context).inflate(R.layout.alert_send_media, this, true)
        val camera: Button = layout.findViewById(R.id.send_camera)
        val gallery: Button = layout.findViewById(R.id.send_gallery)

        camera.setOnClickListener(object: OnClickListener {
            override fun onClick(v: View?) {
                mSendMediaSubject.onNext(SendMediaOptions.CAMERA)
            }
        })

        gallery.setOnClickListener(object: OnClickListener {
            override fun onClick(v: View?) {
                mSendMediaSubject.onNext(SendMediaOptions.GALLERY)
            }
        })

    }

    override val dismiss: Observable<Void>
        get() = Observable.never()
    override val no: Observable<Void>
        get() = Observable.never()
    override val yes: Observable<SendMediaOptions>
        get() = mSendMediaSubject.asObservable()

}

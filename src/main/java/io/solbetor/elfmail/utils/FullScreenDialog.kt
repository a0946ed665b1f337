/*
 * Shows one image from a URL in a full-screen dialog, using a zoomable PhotoView. newInstance puts
 * the URL into the fragment arguments. onCreate reads it back into url, and onCreateView loads it
 * with Glide. onStart then stretches the dialog window to the whole screen. The back view and the
 * cancel view share one listener that dismisses the dialog.
 */
package io.solbetor.elfmail.utils

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.github.chrisbanes.photoview.PhotoView
import io.solbetor.elfmail.GlideApp
import io.solbetor.elfmail.R

class FullScreenDialog : DialogFragment() {

    /**
     * Filled in onCreate, which runs before onCreateView hands it to Glide.
     */
    var url = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.FullScreenDialogStyle)
        arguments?.getString(URL)?.let {
            url = it
        }
    }

    override fun onStart() {
        super.onStart()
        dialog?.let {
            val width = ViewGroup.LayoutParams.MATCH_PARENT
            val height = ViewGroup.LayoutParams.MATCH_PARENT
            // Done once the dialog exists, so its window spans the full width and height.
            it.window!!.setLayout(width, height)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
       super.onCreateView(inflater, container, savedInstanceState)
        // Uses the activity's inflater rather than the one passed in. This yields null when the
        // fragment has no activity.
        val rootView =  activity?.layoutInflater?.inflate(R.layout.fullscreen_image_layout, container, false)
        val photoView = rootView?.findViewById<PhotoView>(R.id.full_screen_photo)


        val clickBack = View.OnClickListener {
            dialog!!.dismiss()
        }

        rootView?.findViewById<View>(R.id.back_fullscreen)?.setOnClickListener(clickBack)
        rootView?.findViewById<View>(R.id.cancel_fullscreen)?.setOnClickListener(clickBack)

        GlideApp.with(activity!!)
            .load(url)
            .into(photoView!!)


        return rootView
    }


    companion object {

        fun newInstance(url: String):FullScreenDialog {

            val fragment = FullScreenDialog()
            // The capacity of 2 only sizes the bundle; one key is stored.
            val args = Bundle(2)
            args.putString(URL, url)
            fragment.arguments = args
            return fragment

        }

        /**
         * Key shared by newInstance, which writes the URL, and onCreate, which reads it.
         */
        private const val URL = "url"

    }
}

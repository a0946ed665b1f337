package io.solbetor.elfmail

import android.content.Context
import com.bumptech.glide.Glide

/**
 * Entry point for image loading, handing on to Glide (no annotation processor generates one).
 */
object GlideApp {
    @JvmStatic
    fun with(context: Context) = Glide.with(context)
}

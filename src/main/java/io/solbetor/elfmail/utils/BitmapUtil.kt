/*
 * Re-encodes an image file as a JPEG at quality 20 next to the original and copies the original's
 * EXIF orientation tag onto it. It then returns the new path. That path is the source path with
 * the base name prefixed by compressed_ and any .tmp removed.
 */
package io.solbetor.elfmail.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import java.io.ByteArrayOutputStream
import java.io.File

class BitmapUtil {

    companion object {

        fun compressBitmap(originalName: String, uri: Uri): String {
            val nameSplit = originalName.split(".")
            // Only the text before the first dot is used. "photo.jpg" gives "photo", but
            // "my.photo.jpg" gives "my". A name with no dot is used whole.
            val name = if (nameSplit.size >= 2)
                nameSplit[0]
            else
                originalName
            // Every occurrence of the name in the path gets the prefix, so "/cache/photo.jpg.tmp"
            // becomes "/cache/compressed_photo.jpg".
            val compressedFilePath = uri.path!!.replace(name, "compressed_" + name).replace(".tmp", "")
            val bitmap = BitmapFactory.decodeFile(uri.path)
            val out = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, 20, out)
            val file = File(compressedFilePath)
            file.writeBytes(out.toByteArray())
            out.reset()

            // Must run after the bytes are written, since ExifInterface opens the file at that
            // path. A bitmap re-encoded this way carries none of the original EXIF, so the
            // rotation would otherwise be lost.
            retainOrientationAfterCompression(uri, compressedFilePath)

            file.deleteOnExit()

            return compressedFilePath
        }

        private fun retainOrientationAfterCompression(uri: Uri, compressedPath: String) {
            val exifOriginal = ExifInterface(uri.path!!)
            val orientation = exifOriginal.getAttribute(ExifInterface.TAG_ORIENTATION)
            if (orientation != null) {
                val exif = ExifInterface(compressedPath)
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, orientation)
                exif.saveAttributes()
            }
        }
    }

}

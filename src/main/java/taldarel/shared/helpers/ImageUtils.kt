/*
 * Re-encodes a photo upright when its EXIF orientation tag says it is stored turned. The
 * descriptor is used only to read the tag and the pixels come from the separate stream, so both
 * must point at the same image.
 */
package taldarel.shared.helpers

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix

import androidx.exifinterface.media.ExifInterface

import java.io.ByteArrayOutputStream
import java.io.FileDescriptor
import java.io.FileInputStream
import java.io.InputStream

object ImageUtils {

    /**
     * Returns the image turned upright as JPEG bytes, or null when it needs no turn or cannot be
     * decoded. The stream is only read when a turn is needed, so after a null for an upright
     * image the caller can still read the original bytes from it.
     */
    fun fixOrientation(fileDescriptor: FileDescriptor, inputStream: InputStream): ByteArrayOutputStream? {
        // Read through a stream of the descriptor: the descriptor constructor dups it, which
        // Robolectric can't do.
        val orientation = ExifInterface(FileInputStream(fileDescriptor))
            .getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)
        // Only the three pure turns lead to a rotation. Normal, undefined and the mirrored
        // orientations return null, so mirrored photos pass through unchanged.
        val degrees = when (orientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90f
            ExifInterface.ORIENTATION_ROTATE_180 -> 180f
            ExifInterface.ORIENTATION_ROTATE_270 -> 270f
            else -> return null
        }
        // A stream that cannot be decoded gives null here even though a turn was wanted, and by
        // then the stream has been read.
        val bitmap = BitmapFactory.decodeStream(inputStream) ?: return null
        // postRotate turns clockwise about the origin, and createBitmap shifts the result back
        // into view, so a 90° turn of a 4000×3000 image gives 3000×4000.
        val matrix = Matrix().apply { postRotate(degrees) }
        // Passing true filters the resampling, which smooths the rotated pixels.
        val rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        return ByteArrayOutputStream().also {
            // The output is always JPEG at quality 90, whatever the source format. compress writes
            // no EXIF, so the new bytes carry no orientation tag to apply a second time.
            rotated.compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
    }
}

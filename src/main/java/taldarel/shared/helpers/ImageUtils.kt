package taldarel.shared.helpers

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix

import androidx.exifinterface.media.ExifInterface

import java.io.ByteArrayOutputStream
import java.io.FileDescriptor
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream

object ImageUtils {

    /**
     * Returns the image turned upright as JPEG bytes, or null when it needs no turn or cannot be
     * decoded. The stream is only read when a turn is needed, so after a null for an upright
     * image the caller can still read the original bytes from it.
     */
    fun fixOrientation(fileDescriptor: FileDescriptor, inputStream: InputStream): ByteArrayOutputStream? {
        val degrees = when (readOrientation(fileDescriptor)) {
            ExifInterface.ORIENTATION_ROTATE_90 -> 90f
            ExifInterface.ORIENTATION_ROTATE_180 -> 180f
            ExifInterface.ORIENTATION_ROTATE_270 -> 270f
            else -> return null
        }
        val bitmap = BitmapFactory.decodeStream(inputStream) ?: return null
        val matrix = Matrix().apply { postRotate(degrees) }
        val rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        return ByteArrayOutputStream().also {
            rotated.compress(Bitmap.CompressFormat.JPEG, 90, it)
        }
    }

    private fun readOrientation(fileDescriptor: FileDescriptor): Int {
        val tag = ExifInterface.TAG_ORIENTATION
        val undefined = ExifInterface.ORIENTATION_UNDEFINED
        return try {
            ExifInterface(fileDescriptor).getAttributeInt(tag, undefined)
        } catch (e: Exception) {
            // The descriptor constructor dups the descriptor, which can fail (it returns null under
            // Robolectric). Reading it as a plain stream gives the same tags.
            try {
                ExifInterface(FileInputStream(fileDescriptor)).getAttributeInt(tag, undefined)
            } catch (e: IOException) {
                // Unreadable EXIF: the image is sent as it is.
                undefined
            }
        }
    }
}

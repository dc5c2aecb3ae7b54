/*
 * Shows a non-cancelable alert with the title and message of a known error type. One overload has
 * a Retry button that runs the given action, and the other has a button with the caller's label
 * that only closes the dialog.
 */
package taldarel.shared.ui

import android.app.AlertDialog
import android.content.Context

/**
 * MessengerChatMediaTest looks for the Video Too Long title, so changing a title changes what that
 * test finds.
 */
enum class ErrorType(val title: String, val message: String) {
    Loading("Loading Failed", "Something went wrong while loading. Please try again."),
    VideoDuration("Video Too Long", "Videos can be at most 5 minutes long.")
}

object ErrorDialog {

    // Not cancelable, so the only way out is the button; a failed load then always offers a retry.
    fun displayError(context: Context, type: ErrorType, retry: () -> Unit) {
        builder(context, type)
            .setPositiveButton("Retry") { _, _ -> retry() }
            .create()
            .show()
    }

    /**
     * The button only closes the dialog, and since the dialog cannot be cancelled, it is the one
     * way out.
     */
    fun displayError(context: Context, type: ErrorType, buttonTitle: String) {
        builder(context, type)
            .setPositiveButton(buttonTitle) { _, _ -> }
            .create()
            .show()
    }

    /**
     * Both overloads share this builder, so title, message and non-cancelable always match the
     * type.
     */
    private fun builder(context: Context, type: ErrorType) =
        AlertDialog.Builder(context)
            .setTitle(type.title)
            .setMessage(type.message)
            .setCancelable(false)
}

/*
 * Writes to Logcat only outside release mode. logException also reports to Firebase Crashlytics
 * outside debug mode, checked separately.
 */
package the.explorer.quran.app.utils

import android.util.Log

import com.google.firebase.crashlytics.FirebaseCrashlytics

import the.explorer.quran.app.App

object QLog {

    private const val MAX_LOG_LENGTH = 4000

    fun log(
        tag: String = "QURAN",
        text: String,
        exception: Throwable? = null
    ) {
        // Empty text is dropped even when an exception is given. An exception goes to Log.e in one
        // call, unsplit.
        if (!App.isInReleaseMode() && text.isNotEmpty()) {
            if (exception == null)
                finalLog(tag, text)
            else
                Log.e(tag, text, exception)
        }
    }

    fun log(text: String) {
        log(TAG, text)
    }

    /**
     * exception, e and throwable chain their defaults, so the error may be passed under any name;
     * throwable is the one used.
     */
    fun logException(
        tag: String? = TAG,
        message: String? = null,
        additionalData: Map<String, Any?>? = null,
        exception: Throwable? = null,
        e: Throwable? = exception,
        throwable: Throwable? = e
    ) {
        log(tag ?: TAG, message ?: "", throwable)
        if (!App.isInDebugMode()) {
            val errorMessage =
                Utils.getFormattedErrorMessage(message, additionalData)
            if (errorMessage.isNotEmpty()) {
                FirebaseCrashlytics.getInstance().log(errorMessage)
            }
            if (throwable != null) {
                FirebaseCrashlytics.getInstance().recordException(throwable)
            }
        }
    }

    // Splits the text into lines and chunks of at most MAX_LOG_LENGTH characters
    private fun finalLog(tag: String, text: String) {
        val len = text.length
        var start = 0
        // For example, "ab\n\ncd" logs "ab", an empty string, then "cd", and a 9000-character line
        // logs 4000, 4000 and 1000. start++ skips the newline.
        while (start < len) {
            var newline = text.indexOf('\n', start)
            newline = if (newline != -1) newline else len
            do {
                val end = Math.min(newline, start + MAX_LOG_LENGTH)
                val str = text.substring(start, end)
                Log.d(tag, str)
                start = end
            } while (start < newline)
            start++
        }
    }

    private const val TAG = "QURAN"
}

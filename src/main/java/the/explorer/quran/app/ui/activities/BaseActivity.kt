/*
 * Gives every activity subclass shared helpers: keyboard control, styled snackbars, toasts that
 * replace each other, color lookup, local broadcasts, logging through QLog and per-call result
 * callbacks. The app field is set from the application object in onCreate, so it must not be read
 * before that runs. startActivityForResult with a callback stores a request-code and callback
 * pair, and the final onActivityResult finds the first stored pair with the matching code, removes
 * it and runs it, so each registration fires at most once.
 */
package the.explorer.quran.app.ui.activities

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.ColorRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.google.android.material.snackbar.Snackbar
import the.explorer.quran.app.App
import the.explorer.quran.app.R
import the.explorer.quran.app.enums.Font
import the.explorer.quran.app.utils.QLog

open class BaseActivity : AppCompatActivity() {

    /**
     * Keeps the last toast shown so the next call can cancel it.
     */
    private var toast: Toast? = null
    /**
     * Pending callbacks in registration order; the same request code may appear more than once,
     * and an entry whose result never arrives stays in the list.
     */
    private val onActivityResultCallbacks = mutableListOf<Pair<Int, (Int, Int, Intent?) -> Unit>>()
    lateinit var app: App
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        this.app = application as App
    }

    /**
     * Show the keyboard
     */
    fun showKeyboard() {
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0)
    }

    /**
     * Hide the keyboard
     */
    fun hideKeyboard(view: View) {
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
    }

    fun showSnackbar(messageResId: Int, showForLongerTime: Boolean = false) {
        val message = getString(messageResId)
        showSnackbar(message, showForLongerTime)
    }

    fun showSnackbar(message: String, showForLongerTime: Boolean = false) {
        showSnackbarWithAction(message, showForLongerTime)
    }

    /**
     * When actionText is given, tapping the action dismisses the snackbar before invoking the
     * callback, and a null callback still leaves a dismiss-only action. Colors and typeface are
     * reapplied on every call.
     */
    fun showSnackbarWithAction(message: String, showForLongerTime: Boolean = false, actionText: String? = null, actionCallback: (() -> Unit)? = null) {
        // Longer snackbars use a custom duration in milliseconds
        val snackbar = Snackbar.make(findViewById<View>(android.R.id.content), message, if (showForLongerTime) 3500 else Snackbar.LENGTH_SHORT)

        if (actionText != null) {
            snackbar.setAction(actionText) {
                snackbar.dismiss()
                actionCallback?.invoke()
            }
        }

        snackbar.setActionTextColor(getResColor(R.color.independent_white))

        val sbView = snackbar.view
        // Restyles the Material library's own message view, found by its snackbar_text id.
        val textView = sbView.findViewById<TextView>(R.id.snackbar_text)
        textView.setTextColor(getResColor(R.color.independent_white))
        textView.typeface = Font.HELVETICA_NEUE_PRO_LT.getTypeface(this)

        sbView.setBackgroundColor(getResColor(R.color.colorPrimary))
        snackbar.show()
    }

    fun showToast(textResId: Int, isLong: Boolean = false) {
        val text = getString(textResId)
        showToast(text, isLong)
    }

    fun showToast(text: String, isLong: Boolean = false) {
        // Cancelling first means rapid calls replace the visible toast instead of stacking behind
        // it.
        toast?.cancel()
        toast = Toast.makeText(this, text, if (isLong) Toast.LENGTH_LONG else Toast.LENGTH_SHORT)
        toast?.show()
    }

    fun getResColor(@ColorRes colorResId: Int): Int {
        return ContextCompat.getColor(this, colorResId)
    }

    /**
     * True once finish() has been called or the activity has been destroyed.
     */
    fun isActivityFinishingOrDestroyed(): Boolean =
        isFinishing || isDestroyed

    fun sendLocalBroadcast(intent: Intent) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent)
    }

    fun registerLocalReceiver(receiver: BroadcastReceiver, filter: IntentFilter) {
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter)
    }

    fun unregisterLocalReceiver(receiver: BroadcastReceiver) {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver)
    }

    /**
     * The pair is added before launching, so it is already in the list when the result arrives.
     * With a null callback, the result reaches no handler here. For example, two calls with code 5
     * are answered in order: the first result runs the first callback, the second result the
     * second.
     */
    fun startActivityForResult(intent: Intent, requestCode: Int, callback: ((requestCode: Int, resultCode: Int, intent: Intent?) -> Unit)? = null) {
        if (callback != null) {
            onActivityResultCallbacks.add(Pair(requestCode, callback))
        }
        super.startActivityForResult(intent, requestCode)
    }

    /**
     * Declared final, so subclasses receive results only through registered callbacks.
     */
    final override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val iterator = onActivityResultCallbacks.iterator()
        while (iterator.hasNext()) {
            val (registeredRequestCode, callback) = iterator.next()
            if (requestCode == registeredRequestCode) {
                // The pair is removed before invoking, and the loop breaks right after. This lets
                // the callback register a new request, even with the same code, without disturbing
                // the iteration.
                iterator.remove()
                callback.invoke(requestCode, resultCode, data)
                break
            }
        }
    }

    fun log(text: String) {
        QLog.log(text)
    }

    /**
     * The tag defaults to "QURAN". Because text follows a defaulted parameter, callers must name
     * text to keep the default tag.
     */
    fun log(tag: String = "QURAN", text: String, exception: Exception? = null) {
        QLog.log(tag, text, exception)
    }

}

/*
 * A fragment base that inflates a layout chosen by the subclass and forwards UI, logging,
 * broadcast and threading helpers to its host BaseActivity. The host is cast and stored in
 * onCreate, so the forwarding helpers work only after that call and only when the host is a
 * BaseActivity. startActivityForResult can register a callback under a request code.
 * onActivityResult runs and removes the oldest registered callback whose code matches the result.
 */
package the.explorer.quran.app.ui.fragments

import android.content.BroadcastReceiver
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import the.explorer.quran.app.App
import the.explorer.quran.app.ui.activities.BaseActivity

abstract class BaseFragment : Fragment() {

    lateinit var baseActivity: BaseActivity
        private set
    /**
     * Pending result callbacks with their request codes, kept in registration order. Several may
     * share a code, and each result consumes only one of them.
     */
    private val onActivityResultCallbacks: MutableList<Pair<Int, (requestCode: Int, resultCode: Int, data: Intent?) -> Unit>> = mutableListOf()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws if the host is not a BaseActivity. Reading baseActivity before this line
        // throws, because it is lateinit.
        baseActivity = activity as BaseActivity
    }

    /**
     * Final, so subclasses only supply a layout id. The view is not attached here because the
     * fragment manager adds it to container itself.
     */
    final override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(getLayoutIdToInflate(), container, false)
    }

    abstract fun getLayoutIdToInflate(): Int

    // Methods to call Activity's methods
    fun app(): App = baseActivity.app
    fun showKeyboard() = baseActivity.showKeyboard()
    fun hideKeyboard(view: View) = baseActivity.hideKeyboard(view)

    fun showSnackbar(messageResId: Int, showForLongerTime: Boolean = false) = baseActivity.showSnackbar(messageResId, showForLongerTime)
    fun showSnackbar(message: String, showForLongerTime: Boolean = false) = baseActivity.showSnackbar(message, showForLongerTime)

    fun showSnackbarWithAction(message: String, showForLongerTime: Boolean, actionText: String? = null, actionCallback: (() -> Unit)? = null) = baseActivity.showSnackbarWithAction(message, showForLongerTime, actionText, actionCallback)

    fun showToast(textResId: Int, isLong: Boolean = false) = baseActivity.showToast(textResId, isLong)
    fun showToast(text: String, isLong: Boolean = false) = baseActivity.showToast(text, isLong)

    fun getResColor(colorResId: Int) = baseActivity.getResColor(colorResId)

    fun sendLocalBroadcast(intent: Intent) = baseActivity.sendLocalBroadcast(intent)

    fun registerLocalReceiver(receiver: BroadcastReceiver, filter: IntentFilter) = baseActivity.registerLocalReceiver(receiver, filter)
    fun unregisterLocalReceiver(receiver: BroadcastReceiver) = baseActivity.unregisterLocalReceiver(receiver)

    /**
     * Without a callback the request is still started, but its result finds nothing to run.
     */
    fun startActivityForResult(intent: Intent, requestCode: Int, callback: ((requestCode: Int, resultCode: Int, data: Intent?) -> Unit)? = null) {
        if (callback != null) {
            onActivityResultCallbacks.add(Pair(requestCode, callback))
        }

        super.startActivityForResult(intent, requestCode)
    }

    /**
     * Final, so subclasses cannot skip the callback dispatch below.
     */
    final override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        val iterator = onActivityResultCallbacks.iterator()
        while (iterator.hasNext()) {
            val (code, callback) = iterator.next()
            if (requestCode == code) {
                // The entry is removed before the call, and the loop breaks right after it, so the
                // iterator is never advanced past a list the callback may change. With two
                // callbacks for code 5, the first result runs the older one and the second result
                // runs the newer one.
                iterator.remove()
                callback(requestCode, resultCode, data)
                break
            }
        }
    }

    fun log(text: String) = baseActivity.log(text)
    fun log(tag: String = "QURAN", text: String, exception: Exception? = null) = baseActivity.log(tag, text, exception)

    fun runOnUiThread(runnable: Runnable) {
        baseActivity.runOnUiThread(runnable)
    }

    fun runOnUiThread(runnable: () -> Unit) {
        // The Kotlin lambda is wrapped in a Runnable to match the activity's method.
        baseActivity.runOnUiThread(Runnable { runnable() })
    }
}

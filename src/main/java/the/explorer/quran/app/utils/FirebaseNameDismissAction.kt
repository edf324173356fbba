/*
 * Wraps a nullable callback as a no-argument action that passes true.
 */
package the.explorer.quran.app.utils

class FirebaseNameDismissAction(private val callback: ((Boolean) -> Unit)?) : Function0<Unit>{

    override fun invoke() {
        callback?.invoke(true)
    }
}

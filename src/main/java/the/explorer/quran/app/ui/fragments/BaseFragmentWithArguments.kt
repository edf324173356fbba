/*
 * A fragment base that collects typed arguments in an ordered map and rebuilds the argument Bundle
 * from that map on every addition. Each rebuilt Bundle also carries a marker entry. The getArgs
 * readers remove the key after reading it, so a second read returns the default. onViewCreated
 * checks the marker and skips the base setup when a non-empty bundle arrived without it.
 */
package the.explorer.quran.app.ui.fragments

import android.os.Bundle
import android.view.View
import the.explorer.quran.app.exceptions.NotHandledException
import java.io.Serializable

abstract class BaseFragmentWithArguments : BaseFragment() {

    private val viaProperChannel = "VIA_PROPER_CHANNEL"

    /**
     * Holds every argument added so far, so each rebuild keeps the earlier ones. It is cleared
     * once the view is created.
     */
    private val argumentsMap = LinkedHashMap<String, Any>()

    protected fun addArgument(key: String, value: Any) {
        if (!argumentsMap.containsKey(viaProperChannel))
            // The marker is added before the first real argument, so it comes first in the
            // insertion-ordered map.
            argumentsMap[viaProperChannel] = true

        argumentsMap[key] = value

        buildArguments()
    }

    private fun buildArguments() {
        val bundle = Bundle()

        for ((key, value) in argumentsMap) {
            // Int, String and Boolean are tested before Serializable because their boxed forms are
            // Serializable too, so this order picks the typed put. Any other type throws.
            when (value) {
                is Int -> bundle.putInt(key, value)
                is String -> bundle.putString(key, value)
                is Boolean -> bundle.putBoolean(key, value)
                is Serializable -> bundle.putSerializable(key, value)
                else -> throw NotHandledException("Type of value not handled. Its type is ${value.javaClass}")
            }
        }

        super.setArguments(bundle)
    }

    fun getArgsInt(key: String, defaultValue: Int): Int {
        val result = arguments?.getInt(key, defaultValue)
        // When arguments is null, result is null and the default is returned.
        arguments?.remove(key)
        return result ?: defaultValue
    }

    fun getArgsString(key: String, defaultValue: String): String {
        val result = arguments?.getString(key, defaultValue)
        arguments?.remove(key)
        return result ?: defaultValue
    }

    fun getArgsBoolean(key: String, defaultValue: Boolean): Boolean {
        val result = arguments?.getBoolean(key, defaultValue)
        arguments?.remove(key)
        return result ?: defaultValue
    }

    fun getArgsSerializable(key: String): Serializable? {
        val result = arguments?.getSerializable(key)
        arguments?.remove(key)
        return result
    }

    fun argumentsHas(key: String): Boolean {
        return arguments?.containsKey(key) ?: false
    }

    // Skips the rest of the setup when non-empty arguments were not set through addArgument
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // getArgsBoolean removes the marker as it checks it. A bundle given straight to
        // setArguments with only "id" = 3 has no marker, so setup stops here. An empty or null
        // bundle always continues.
        if (arguments != null && !arguments!!.isEmpty && !getArgsBoolean(viaProperChannel, false))
            return

        super.onViewCreated(view, savedInstanceState)
        argumentsMap.clear()
    }

}

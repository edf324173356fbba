/*
 * Lists the Arabic scripts a user can choose, each tied to string resources for a full name and a
 * short name that are resolved through a Context; UTHMANI and SIMPLE use one resource for both
 * names.
 */
package the.explorer.quran.app.enums

import android.content.Context
import the.explorer.quran.app.R

enum class ArabicScript(private val readableNameResId: Int, private val shortNameResId: Int) {
    UTHMANI(R.string.id_uthmani, R.string.id_uthmani),
    INDO_PAK(R.string.id_naqsh, R.string.id_naqsh_short),
    SIMPLE(R.string.id_simple, R.string.id_simple);

    fun getReadableName(context: Context): String {
        return context.getString(readableNameResId)
    }

    fun getShortName(context: Context): String {
        return context.getString(shortNameResId)
    }

}

/*
 * Selectable themes, each holding a string resource id that getNameToDisplay turns into text
 * through a Context.
 */
package the.explorer.quran.app.enums

import android.content.Context
import the.explorer.quran.app.R

enum class Theme(private val nameToDisplay: Int) {
    LIGHT(R.string.light),
    DARK(R.string.dark),
    SYSTEM(R.string.system),
    ;

    fun getNameToDisplay(context: Context): String {
        return context.getString(nameToDisplay)
    }
}

/*
 * Names the locale at a position in that locale's own language; for example, a French locale gives
 * "français".
 */
package the.explorer.quran.app.ui.fragments.settings

import java.util.Locale

internal class DisplayLanguageNameProvider(
    private val supportedLanguages: List<Locale>
) : (Int) -> String {

    override fun invoke(p1: Int): String {
        return supportedLanguages[p1].getDisplayLanguage(supportedLanguages[p1])
    }

}

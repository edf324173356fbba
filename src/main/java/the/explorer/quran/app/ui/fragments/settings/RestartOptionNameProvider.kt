/*
 * Returns the restart option label at a position; a position outside the list throws.
 */
package the.explorer.quran.app.ui.fragments.settings

internal class RestartOptionNameProvider(
    private val restartOptions: List<String>
) : (Int) -> String {

    override fun invoke(p1: Int): String {
        return restartOptions[p1]
    }

}

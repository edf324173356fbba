/*
 * Maps a list position to its label by casting that element to String.
 */
package the.explorer.quran.app.utils

class DataMergeOptionLabel(private val options: List<*>) : (Int) -> String {

    override fun invoke(position: Int): String = options[position] as String
}

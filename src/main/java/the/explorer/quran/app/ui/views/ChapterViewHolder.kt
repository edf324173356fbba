/*
 * Holds the views of one chapter row. Each is looked up by id once, when the holder is created, so
 * an adapter can fill them on every bind without searching the layout again.
 */
package the.explorer.quran.app.ui.views

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import the.explorer.quran.app.R

/**
 * A row of R.layout.view_chapter: number, names, type icon and calligraphy of a chapter.
 */
class ChapterViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val chapterNoView: TextView = view.findViewById(R.id.chapterNoView)
    val chapterAlphaArabicNameView: TextView = view.findViewById(R.id.chapterAlphaArabicNameView)
    val chapterEnglishNameView: TextView = view.findViewById(R.id.chapterEnglishNameView)
    val chapterTypeView: ImageView = view.findViewById(R.id.chapterTypeView)
    val chapterArabicNameView: ImageView = view.findViewById(R.id.chapterArabicNameView)
    /**
     * The holder only exposes this view; showing or hiding it is left to whatever binds the row.
     */
    val divider: View = view.findViewById(R.id.divider)
}

package the.explorer.quran.app.ui.fragments.searching.viewholder

import android.view.View
import android.widget.TextView
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder
import the.explorer.quran.app.R
import the.explorer.quran.app.ui.fragments.searching.dataholder.SearchResultGroup

/**
 * The header of a result group: its title and number of matches. A tap opens or closes the group.
 */
class HeaderViewHolder(v: View) : GroupViewHolder(v) {

    private val titleView: TextView = v.findViewById(R.id.titleView)

    fun bind(group: SearchResultGroup) {
        titleView.text = "${group.title} (${group.count})"
    }
}

/*
 * Filters an adapter's backing list by a text constraint, using two checks that subclasses define,
 * and puts prefix matches before contains matches. performFiltering builds a new list from the
 * source list, which it never changes. publishResults clears the target list, copies the results
 * in and redraws the adapter. The source and the target must be different lists, because clearing
 * the target would otherwise empty the source.
 */
package the.explorer.quran.app.helper

import android.widget.Filter

import androidx.recyclerview.widget.RecyclerView

abstract class RecyclerViewAdapterFilter<T>(private val adapter: RecyclerView.Adapter<*>, private val listToFilterFrom: List<T>, private val listToFilterInto: MutableList<T>) : Filter() {

    override fun performFiltering(constraint: CharSequence?): FilterResults {
        // Only a null or empty constraint returns the whole source list unfiltered.
        val list = if (constraint.isNullOrEmpty()) listToFilterFrom.toMutableList()
        else {
            val startsWithList = ArrayList<T>()
            val qarisContainsList = ArrayList<T>()
            listToFilterFrom.forEach {
                // An item that passes startsWithCheck is never tested with containsCheck, so it is
                // added once; for "al", an item that starts with it comes before one that only
                // contains it.
                if (startsWithCheck(it, constraint!!)) {
                    startsWithList.add(it)
                } else if (containsCheck(it, constraint)) {
                    qarisContainsList.add(it)
                }
            }

            ArrayList<T>().apply {
                addAll(startsWithList)
                addAll(qarisContainsList)
            }
        }
        val filterResults = FilterResults()
        filterResults.values = list
        return filterResults
    }

    override fun publishResults(constraint: CharSequence?, results: FilterResults?) {
        listToFilterInto.clear()
        if (results != null) {
            listToFilterInto.addAll(results.values as List<T>)
        } else {
            listToFilterInto.addAll(listToFilterFrom)
        }
        adapter.notifyDataSetChanged()
    }

    abstract fun startsWithCheck(item: T, constraint: CharSequence): Boolean
    abstract fun containsCheck(item: T, constraint: CharSequence): Boolean


}

/*
 * Shows a bottom sheet with an optional title and message above a vertical list of caller-supplied
 * options, and reports which option was tapped before closing. The caller fills the options with
 * addOptions, sets the callbacks and then calls show. Show inflates the layout and attaches an
 * inner adapter that reads the shared option list and callbacks straight from the dialog. Row
 * labels come from itemNameCallback, or from each item's toString when it is unset.
 */
package the.explorer.quran.app.ui.dialogs

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.bottomsheet.BottomSheetDialog

import the.explorer.quran.app.R
import the.explorer.quran.app.enums.Font
import the.explorer.quran.app.ui.views.DefaultDivider
import the.explorer.quran.app.ui.views.textviews.QTextView
import the.explorer.quran.app.utils.Utils

/**
 * Basic bottom sheet list dialog with an item callback.
 */
open class ListBottomSheetDialog<T>(context: Context) : BottomSheetDialog(context) {

    /**
     * Appended to by addOptions and read live by the adapter, so duplicates become separate rows.
     */
    private val options = mutableListOf<T>()
    var title = ""
    var message = ""
    /**
     * Receives the row index, not the item; when it is null, the row shows the item's toString.
     */
    var itemNameCallback: ((index: Int)-> String)? = null
    var onItemSelectedCallback: ((index: Int, item: T)-> Unit)? = null

    // Java-style setters the callers use; the title also fills this sheet's own title view.
    override fun setTitle(title: CharSequence?) { this.title = title?.toString() ?: "" }
    @JvmName("setMessageText") fun setMessage(message: String) { this.message = message }
    @JvmName("setItemNameCallbackFunction") fun setItemNameCallback(callback: (index: Int) -> String) { itemNameCallback = callback }
    @JvmName("setOnItemSelectedCallbackFunction") fun setOnItemSelectedCallback(callback: (index: Int, item: T) -> Unit) { onItemSelectedCallback = callback }

    /**
     * Appends rather than replaces, so repeated calls keep growing the list.
     */
    fun addOptions(options: List<T>) {
        this.options.addAll(options)
    }

    override fun show() {
        val view = View.inflate(context, R.layout.view_list_bottom_sheet_dialog, null)

        // Set title
        view.findViewById<TextView>(R.id.titleView).apply {
            // An empty title or message hides its view with GONE, so the list moves up into that
            // space.
            if (title.isNotEmpty()) {
                text = title
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }

        // Set message
        view.findViewById<TextView>(R.id.messageView).apply {
            if (message.isNotEmpty()) {
                text = message
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }
        }

        // List of options
        view.findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context)
            // A new adapter is created on each show, and because it is inner it reads options and
            // the callbacks from this dialog at bind time.
            adapter = BottomSheetDialogAdapter()
            addItemDecoration(DefaultDivider(context))
        }

        setContentView(view)
        super.show()
    }

    private inner class BottomSheetDialogAdapter :
        RecyclerView.Adapter<BottomSheetDialogAdapter.BottomSheetDialogViewHolder>() {

        /**
         * 10f is converted once per adapter and used as the padding on all four sides of every
         * row.
         */
        private val padding = Utils.toPixel(context, 10f).toInt()

        inner class BottomSheetDialogViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            val textView: QTextView = v as QTextView
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BottomSheetDialogViewHolder {

            // Each row is built in code as a single QTextView, which the view holder casts back
            // from its view.
            val textView = QTextView(context).apply {
                layoutParams = RecyclerView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                setTextSizeInSp(16f)
                setPadding(padding, padding, padding, padding)
                setFont(Font.HELVETICA_NEUE_PRO_ROMAN)
                gravity = Gravity.CENTER
                setBackgroundResource(R.drawable.pink_ripple_white_bg)
            }

            return BottomSheetDialogViewHolder(textView)
        }

        override fun getItemCount(): Int = options.size

        override fun onBindViewHolder(holder: BottomSheetDialogViewHolder, position: Int) {
            val item = options[position]

            // With options [a, b] and no name callback, the rows read a.toString() and
            // b.toString(); with a callback, they read its results for 0 and 1.
            holder.textView.text = itemNameCallback?.invoke(position) ?: item.toString()

            holder.textView.setOnClickListener {
                // The item is the one captured at bind time, while the index is read from the
                // holder when tapped. The callback runs before the sheet is dismissed.
                onItemSelectedCallback?.invoke(holder.adapterPosition, item)
                dismiss()
            }
        }

    }
}

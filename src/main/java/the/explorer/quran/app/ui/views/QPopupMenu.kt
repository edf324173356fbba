/*
 * A PopupMenu whose inflate step restyles every inflated item title with a custom typeface and a
 * black text colour, each applied as a span over the whole title.
 */
package the.explorer.quran.app.ui.views

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.PopupMenu
import androidx.core.content.ContextCompat
import the.explorer.quran.app.R
import the.explorer.quran.app.enums.Font
import the.explorer.quran.app.helper.CustomTypefaceSpan

class QPopupMenu : PopupMenu {

    private val context: Context

    constructor(context: Context, anchor: View) : super(context, anchor) {
        this.context = context
    }

    /**
     * Only items added through inflate are restyled; items added to the menu later keep their
     * plain titles.
     */
    override fun inflate(menuRes: Int) {
        super.inflate(menuRes)

        val menu = menu
        (0 until menu.size()).asSequence()
                .map { menu.getItem(it) }
                .forEach {
                    val spannableString = SpannableString(it.title)
                    val typefaceSpan = CustomTypefaceSpan(context, Font.HELVETICA_NEUE_PRO_LT)
                    // Both spans run from 0 to the title's length, so the font and colour cover
                    // every character of the title.
                    spannableString.setSpan(typefaceSpan, 0, spannableString.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                    spannableString.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.black)), 0, spannableString.length, Spanned.SPAN_INCLUSIVE_INCLUSIVE)
                    it.title = spannableString
                }
    }
}

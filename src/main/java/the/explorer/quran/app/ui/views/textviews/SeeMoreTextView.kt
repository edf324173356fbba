package the.explorer.quran.app.ui.views.textviews

import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.RelativeSizeSpan
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import the.explorer.quran.app.R

class SeeMoreTextView: QTextView
{
    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)


    private var isExpanded = false
    // Content this many characters long or longer is collapsed. This setting and the labels take
    // effect only on the next setContent call.
    private var textMaxLength = 250
    private var originalContent: CharSequence? = null
    private var collapsedTextSpannable: SpannableString? = null
    private var expandedTextSpannable: SpannableString? = null
    private var collapsedTextWithSeeMoreButton: CharSequence? = null
    private var expandedTextWithSeeMoreButton: CharSequence? = null
    // A color resource id, resolved with ContextCompat.getColor each time the span draws.
    private var seeMoreTextColor = R.color.colorAccent
    private var seeMore = "Show More"
    private var seeLess = "Show Less"
    // One span instance serves both the collapsed and the expanded text.
    private val clickableSpan = ToggleSpan()

    /**
     * Sets the length after which the text is cut and a "See More" button is shown.
     * The original content that is passed to this class is not changed in any way
     * @param maxLength after which see more should appear
     */
    fun setTextMaxLength(maxLength: Int)
    {
        this.textMaxLength = maxLength
    }

    /**
     * To set the color of the See More Button
     * @param color Color Resource
     */
    fun setSeeMoreTextColor(color: Int)
    {
        seeMoreTextColor = color
    }

    /**
     * Manually set to See More and See Less, so when you click on the button you get different text
     * @param seeMoreText String, default value = Show More
     * @param seeLessText String, default value = Show Less
     */
    fun setSeeMoreText(seeMoreText: String, seeLessText: String)
    {
        this.seeMore = seeMoreText
        this.seeLess = seeLessText
    }


    /**
     * Toggle the text manually between the collapsed and the expanded text.
     */
    fun toggle()
    {
        // Relies on setContent having built both spannables.
        if (isExpanded)
        {
            isExpanded = false
            setText(collapsedTextSpannable)
        }
        else
        {
            isExpanded = true
            setText(expandedTextSpannable)
        }
    }

    /**
     * Expand / Shrink the text manually.
     * @param expand true to show the full text, false to show the collapsed text
     */
    fun expandText(expand: Boolean)
    {
        if (expand)
        {
            isExpanded = true
            setText(expandedTextSpannable)
        }
        else
        {
            isExpanded = false
            setText(collapsedTextSpannable)
        }
    }


    fun setContent(text: CharSequence?)
    {
        // Null text throws at the length check below.
        originalContent = text

        // Without LinkMovementMethod the ClickableSpan never receives clicks.
        movementMethod = LinkMovementMethod.getInstance()
        // Text exactly textMaxLength long is also collapsed.
        if (originalContent!!.length >= textMaxLength)
        {
            // With 250 and "Show More", the first 250 characters plus "... " place the label at
            // index 254, hence textMaxLength + 4.
            collapsedTextWithSeeMoreButton = SpannableStringBuilder(originalContent!!.subSequence(0, textMaxLength))
                .append("... $seeMore")
            expandedTextWithSeeMoreButton = SpannableStringBuilder(originalContent)
                .append(' ')
                .append(seeLess)

            collapsedTextSpannable = SpannableString(collapsedTextWithSeeMoreButton)
            expandedTextSpannable = SpannableString(expandedTextWithSeeMoreButton)

            collapsedTextSpannable?.setSpan(clickableSpan, textMaxLength + 4, collapsedTextWithSeeMoreButton!!.length, 0)
            collapsedTextSpannable?.setSpan(StyleSpan(Typeface.ITALIC), textMaxLength + 4, collapsedTextWithSeeMoreButton!!.length, 0)
            collapsedTextSpannable?.setSpan(RelativeSizeSpan(0.9f), textMaxLength + 4, collapsedTextWithSeeMoreButton!!.length, 0)

            // The label starts after the content and one space, at originalContent.length + 1.
            expandedTextSpannable?.setSpan(clickableSpan, originalContent!!.length + 1, expandedTextWithSeeMoreButton!!.length, 0)
            expandedTextSpannable?.setSpan(StyleSpan(Typeface.ITALIC), originalContent!!.length + 1, expandedTextWithSeeMoreButton!!.length, 0)
            expandedTextSpannable?.setSpan(RelativeSizeSpan(0.9f), originalContent!!.length + 1, expandedTextWithSeeMoreButton!!.length, 0)

            // The current expanded state is kept when the content is replaced.
            this.text = if (isExpanded) expandedTextSpannable else collapsedTextSpannable
        }
        else
        {
            this.text = originalContent
        }
    }

    // Inner so it can call toggle and read the current color resource.
    private inner class ToggleSpan : ClickableSpan()
    {
        override fun onClick(widget: View)
        {
            toggle()
        }

        override fun updateDrawState(ds: TextPaint)
        {
            super.updateDrawState(ds)
            // super applies the link color and underline; both are overridden here.
            ds.isUnderlineText = false

            ds.color = ContextCompat.getColor(context, seeMoreTextColor)
        }
    }
}

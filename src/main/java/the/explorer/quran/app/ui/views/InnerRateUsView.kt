/*
 * Builds a vertical panel in code, with a centred message on top and a centred row below it
 * holding the negative answer, then the positive one, both as accent-coloured text buttons. The
 * three texts are read from the layout's styled attributes when the view is inflated. Callers
 * attach click handlers afterwards through the two listener methods.
 */
package the.explorer.quran.app.ui.views

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import the.explorer.quran.app.R
import the.explorer.quran.app.utils.Utils

/**
 * One panel of RateUsView: a question with a negative and a positive answer. The texts come from
 * the InnerRateUsView attributes of the layout.
 */
class InnerRateUsView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs) {

    private val messageView = TextView(context)
    private val negativeButton = TextView(context)
    private val positiveButton = TextView(context)

    init {
        orientation = VERTICAL
        // 12 dp converted to pixels and truncated to an int; it pads both the panel and each
        // button.
        val padding = Utils.toPixel(context, 12f).toInt()
        setPadding(padding, padding, padding, padding)

        val attributes = context.obtainStyledAttributes(attrs, R.styleable.InnerRateUsView)
        messageView.text = attributes.getString(R.styleable.InnerRateUsView_rateUsMessage)
        negativeButton.text = attributes.getString(R.styleable.InnerRateUsView_rateUsNegativeText)
        positiveButton.text = attributes.getString(R.styleable.InnerRateUsView_rateUsPositiveText)
        // The TypedArray must be recycled once it has been read. A missing attribute gives a null
        // text, so that spot shows nothing.
        attributes.recycle()

        messageView.gravity = Gravity.CENTER
        addView(messageView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))

        val buttons = LinearLayout(context)
        buttons.gravity = Gravity.CENTER
        for (button in listOf(negativeButton, positiveButton)) {
            button.setPadding(padding, padding, padding, padding)
            button.setTextColor(context.getColor(R.color.colorAccent))
            buttons.addView(button)
        }
        addView(buttons, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }

    /**
     * Each call replaces any earlier handler on the button. The lambda is wrapped, so the clicked
     * View is not passed on.
     */
    fun positiveButtonClickListener(listener: () -> Unit) {
        positiveButton.setOnClickListener { listener() }
    }

    fun negativeButtonClickListener(listener: () -> Unit) {
        negativeButton.setOnClickListener { listener() }
    }
}

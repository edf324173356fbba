/*
 * Provides an auto-complete field that starts in a default font, switches to a font named in XML
 * attributes when there is one, and sets text size in sp. When the field gains focus, it logs the
 * focus direction and opens the suggestion list right away, so the user sees choices without
 * typing.
 */
package the.explorer.quran.app.ui.views.textviews

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.AutoCompleteTextView

import the.explorer.quran.app.enums.Font
import the.explorer.quran.app.utils.QLog

open class QAutoCompleteEditText: AutoCompleteTextView
{

    constructor(context: Context) : super(context)
    {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    {
        init()
        // This runs after init, so a font attribute overrides the default font. If no font
        // attribute resolves, the default font stays.
        setAttributes(attrs)
    }

    private fun init()
    {
        setFont(Font.HELVETICA_NEUE_PRO_LT)
    }

    private fun setAttributes(attrs: AttributeSet)
    {
        Font.getFontFromAttributeSet(context, attrs)?.let{
            setFont(it)
        }

    }

    override fun onFocusChanged(focused: Boolean, direction: Int, previouslyFocusedRect: Rect?) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect)
        // Stays "NOTHING" when the direction is not one of the six listed constants.
        var whichButton = "NOTHING"
        when (direction) {
            View.FOCUS_BACKWARD -> whichButton = "View.FOCUS_BACKWARD"
            View.FOCUS_FORWARD -> whichButton = "View.FOCUS_FORWARD"
            View.FOCUS_UP -> whichButton = "View.FOCUS_UP"
            View.FOCUS_DOWN -> whichButton = "View.FOCUS_DOWN"
            View.FOCUS_LEFT -> whichButton = "View.FOCUS_LEFT"
            View.FOCUS_RIGHT -> whichButton = "View.FOCUS_RIGHT"
        }
        QLog.log(whichButton)
        if (focused) {
            // Opens the suggestions on every focus gain, whatever the direction.
            showDropDown()
        }
    }

    open fun setFont(font: Font)
    {
        super.setTypeface(font.getTypeface(context))
    }

    fun setTextSizeInSp(textSizeInSp: Float)
    {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeInSp)
    }

}

/*
 * Provides an edit field that starts in a default font, switches to a font from XML attributes
 * when one resolves, and sets text size in sp.
 */
package the.explorer.quran.app.ui.views.textviews

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue

import androidx.appcompat.widget.AppCompatEditText

import the.explorer.quran.app.enums.Font

open class QEditText: AppCompatEditText
{

    constructor(context: Context) : super(context)
    {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    {
        init()
        // This runs after init, so an attribute font replaces the default.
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

    open fun setFont(font: Font)
    {
        super.setTypeface(font.getTypeface(context))
    }

    fun setTextSizeInSp(textSizeInSp: Float)
    {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeInSp)
    }
}

/*
 * A RadioButton that starts with a default typeface and, when built from XML, switches to a font
 * named in its attributes if one is present.
 */
package the.explorer.quran.app.ui.views

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.widget.RadioButton
import the.explorer.quran.app.enums.Font

class QRadioButton : RadioButton {

    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
        // Runs after init so that an XML font replaces the default; when no font is found the
        // default stays.
        setAttributes(attrs)
    }

    private fun init() {
        setFont(Font.HELVETICA_NEUE_PRO_LT)
    }

    private fun setAttributes(attrs: AttributeSet) {
        val font = Font.getFontFromAttributeSet(context, attrs)
        font?.let { setFont(it) }
    }

    fun setFont(font: Font) {
        typeface = font.getTypeface(context)
    }

    /**
     * Sp units scale with the user's system font-size preference.
     */
    fun setTextSizeInSp(textSizeInSp: Float) {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeInSp)
    }
}

/*
 * Shows Arabic text as a QTextView that uses the user's preferred Arabic font and size from
 * Settings and the Arabic spacing. It also keeps the gravity it was given instead of rewriting it
 * by layout direction.
 */
package the.explorer.quran.app.ui.views.textviews

import android.content.Context
import android.util.AttributeSet

import the.explorer.quran.app.Settings

open class ArabicTextView: QTextView
{
    constructor(context: Context) : super(context)
    {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    {
        init()
    }

    private fun init()
    {
        // Runs after the QTextView constructor, so this font replaces the default font and any
        // font set through XML attributes.
        setPreferredFontStyleAndSize()
        QTextView.prepareForArabicContent(this)
    }

    fun setPreferredFontStyleAndSize()
    {
        val arabicFont = Settings.getPreferredArabicFontStyle()
        setFont(arabicFont)
        // The font's offset is added to the preferred size, so each font style can be shifted from
        // the same base size.
        setTextSizeInSp(Settings.getPreferredArabicFontSize(context) + arabicFont.offset)
    }

    // The QTextView constructor calls this through virtual dispatch, so this empty override also
    // disables the base class's gravity rewrite.
    override fun setGravityBasedOnLayoutDirection()
    {
        // Gravity is left unchanged for Arabic text
    }
}

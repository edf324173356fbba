/*
 * Provides the base text view: a default font, translation line spacing, and gravity rewritten
 * from START or END to LEFT or RIGHT by the configuration's layout direction. In the XML
 * constructor, init runs first, then the attributes can set the translation flag and a font.
 * Subclasses change this setup by overriding setGravityBasedOnLayoutDirection, or by applying
 * prepareForArabicContent after construction.
 */
package the.explorer.quran.app.ui.views.textviews

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import the.explorer.quran.app.R
import the.explorer.quran.app.enums.Font
import the.explorer.quran.app.utils.Utils

open class QTextView: AppCompatTextView
{
    constructor(context: Context, isTranslationView: Boolean = false) : super(context)
    {
        // The property initializer has already run, so this assignment sticks and init's gravity
        // step sees it.
        this.isTranslationView = isTranslationView
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)
    {
        init()
        setAttributes(attrs)
    }

    private var isTranslationView = false

    private fun init()
    {
        setGravityBasedOnLayoutDirection()
        setFont(Font.HELVETICA_NEUE_PRO_LT)
        prepareForTranslationContent(this)
    }

    private fun setAttributes(attrs: AttributeSet)
    {
        val styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.QTextView)
        // Gravity is recomputed only after this read, because init ran while the flag was still
        // false.
        isTranslationView = styledAttributes.getBoolean(0, false)
        styledAttributes.recycle()
        setGravityBasedOnLayoutDirection()

        Font.getFontFromAttributeSet(context, attrs)?.let{
            setFont(it)
        }
    }

    protected open fun setGravityBasedOnLayoutDirection()
    {
        if (isTranslationView)
        {
            gravity = Gravity.START
            return
        }

        // For example, the default TOP|START becomes LEFT in a left-to-right configuration and
        // RIGHT otherwise. Other gravities, such as CENTER, are kept.
        if ((gravity == Gravity.START) or (gravity == Gravity.END) or (gravity == (Gravity.TOP or Gravity.START)))
        {
            val configuration = context.resources.configuration
            gravity = if (configuration.layoutDirection == View.LAYOUT_DIRECTION_LTR)
                Gravity.LEFT
            else
                Gravity.RIGHT
        }
    }

    fun setFont(font: Font)
    {
        super.setTypeface(font.getTypeface(context))
    }

    fun setTextSizeInSp(textSizeInSp: Float)
    {
        setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeInSp)
    }

    companion object
    {
        fun prepareForArabicContent(textView: QTextView)
        {
            textView.setLineSpacing(0F, 1F)
            // A multiplier of 1 undoes the 1.4 spacing used for translation. The 0.1 em letter
            // spacing applies only when Utils.isLollipop() returns false.
            textView.letterSpacing = if (Utils.isLollipop()) 0F else 0.1F
        }

        fun prepareForTranslationContent(textView: QTextView)
        {
            textView.setLineSpacing(0F, 1.4F)
            textView.letterSpacing = 0F
        }
    }
}

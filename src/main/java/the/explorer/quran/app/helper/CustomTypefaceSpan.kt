/*
 * Sets the paint's typeface from the given Font on both the draw and the measure pass, so text is
 * laid out and drawn in the same font.
 */
package the.explorer.quran.app.helper

import android.content.Context
import android.text.TextPaint
import android.text.style.MetricAffectingSpan

import the.explorer.quran.app.enums.Font

class CustomTypefaceSpan(private val context: Context, private val font: Font) : MetricAffectingSpan() {

    /**
     * The draw paint may be null, and then the safe call does nothing.
     */
    override fun updateDrawState(tp: TextPaint?) {
        tp?.typeface = font.getTypeface(context)

    }

    override fun updateMeasureState(textPaint: TextPaint) {
        textPaint.typeface = font.getTypeface(context)
    }

}

/*
 * Enumerates the bundled font files, each with an id that matches a custom view attribute, an
 * Arabic flag, a display name and an offset. Each constant loads its Typeface from assets on first
 * use and then reuses it. The companion turns a QTextView customFont attribute into a constant and
 * collects the Arabic fonts.
 */
package the.explorer.quran.app.enums

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import the.explorer.quran.app.R

/**
 * [fontId] is added in the @attrs file and used by custom attribute
 */
enum class Font(private val fontId: Int, private val fontFileName: String, private val isArabicFont: Boolean, private val readableName: String, val offset: Float) {
    ME_QURAN(1, "me_quran.ttf", true, "ME Quran", -7F), NOOR_E_HUDA(2, "noor_e_huda.ttf", true, "Noor-e-Huda", -2F), TRADITIONAL_ARABIC(3, "traditional_arabic.ttf", true, "Traditional Arabic", 0F), HELVETICA_NEUE_PRO_LT(4, "helveticaneueltpro_lt_45.otf", false, "Helvetica Neue, Pro LT", 0F), HELVETICA_NEUE_PRO_ROMAN(5, "helveticaneueltpro_roman_55.otf", false, "Helvetica Neue, Pro Roman", 0F), HELVETICA_NEUE_PRO_MD(6, "helveticaneueltpro_md_65.otf", false, "Helvetica Neue, Pro MD", 0F);

    /**
     * Cached on the enum constant, so the first getTypeface call creates the Typeface and every
     * later call in the process returns that same object.
     */
    private var font: Typeface? = null

    fun getTypeface(context: Context): Typeface {
        if (font == null)
            // For ME_QURAN this loads "fonts/me_quran.ttf" from the app's assets.
            font = Typeface.createFromAsset(context.assets, "fonts/" + fontFileName)

        return font!!
    }

    /**
     * Returns the display name, so a constant printed or shown as a string reads, for example, "ME
     * Quran".
     */
    override fun toString(): String {
        return readableName
    }

    companion object {

        fun getFontFromAttributeSet(context: Context, attrs: AttributeSet): Font? {
            val attributes = context.obtainStyledAttributes(attrs, R.styleable.QTextView)
            val customFontId = attributes.getInt(R.styleable.QTextView_customFont, -1)
            // The TypedArray is recycled as soon as the single value has been read.
            attributes.recycle()

            // -1 is the default when the attribute is absent, and it is reported as null, meaning
            // no custom font.
            if (customFontId == -1)
                return null

            for (font in values()) {
                if (font.fontId == customFontId)
                    return font
            }

            // An attribute value that matches no constant's fontId throws instead of falling back.
            throw IllegalArgumentException("$customFontId was not found. Either it is incorrect or you need to add $customFontId here too")
        }

        /**
         * Keeps declaration order, giving ME_QURAN, NOOR_E_HUDA and TRADITIONAL_ARABIC.
         */
        fun getArabicFonts(): List<Font> {
            val list = mutableListOf<Font>()
            for (value in values()) {
                if (value.isArabicFont)
                    list.add(value)
            }
            return list
        }

    }


}

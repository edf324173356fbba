/*
 * Lets the user pick Arabic and translation font sizes with two seek bars and shows the chosen
 * Arabic font style as text. Each size range is scaled onto seek bar progress 0 to 100 by a ratio.
 * The saved size sets the starting position, and the listener turns each new position back into a
 * size. That size is saved in Settings, applied to a sample view and labelled with a size word.
 * Releasing either bar sends the same local broadcast, so other screens hear of the change once
 * per drag rather than on every step.
 */
package the.explorer.quran.app.ui.activities

import android.content.Intent
import android.os.Bundle
import android.widget.SeekBar
import android.widget.TextView

import the.explorer.quran.app.R
import the.explorer.quran.app.Settings
import the.explorer.quran.app.listeners.SeekBarChangeListener
import the.explorer.quran.app.ui.views.textviews.ArabicTextView
import the.explorer.quran.app.ui.views.textviews.QTextView
import the.explorer.quran.app.utils.Utils

class FontSizeStyleActivity : BaseBackButtonActivity() {

    override fun getTitleViewResId(): Int {
        return R.id.titleView
    }

    override fun getBackButtonResId(): Int {
        return R.id.backButtonView
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_font_size_style)
        setTitle(R.string.id_arabic_style_font)

        // Tablets shift both ends of each range up by the same amount (15 for Arabic, 10 for
        // translation). The span stays 25 for Arabic and 15 for translation, so the ratios below
        // are the same on phones and tablets.
        val arabicFontMinSize = 20 + (if (Utils.isTablet(this)) 15 else 0).toFloat()
        val arabicFontMaxSize = 45 + (if (Utils.isTablet(this)) 15 else 0).toFloat()

        val translationFontMinSize = 13 + (if (Utils.isTablet(this)) 10 else 0).toFloat()
        val translationFontMaxSize = 28 + (if (Utils.isTablet(this)) 10 else 0).toFloat()

        val arabicSampleView = findViewById<ArabicTextView>(R.id.arabicSampleView)
        val translationSampleView = findViewById<QTextView>(R.id.translationSampleView)

        val arabicFontSizeSelectedView = findViewById<TextView>(R.id.arabicFontSizeSelectedView)
        val translationFontSizeSelectedView = findViewById<TextView>(R.id.translationFontSizeSelectedView)

        val arabicFontSizeSeekBar = findViewById<SeekBar>(R.id.arabicFontSizeSeekBar)
        val translationFontSizeSeekBar = findViewById<SeekBar>(R.id.translationFontSizeSeekBar)

        // font style
        val selectedStyle = Settings.getPreferredArabicFontStyle()
        findViewById<TextView>(R.id.arabicSelectedFontStyleView).text = selectedStyle.toString()


        // font size
        val selectedArabicFontSize = Settings.getPreferredArabicFontSize(this)
        arabicSampleView.setPreferredFontStyleAndSize()
        // Maps the size span onto 0 to 100 progress. On a phone this is 100 / (45 - 20) = 4, so a
        // saved size of 30 gives progress (30 - 20) * 4 = 40.
        val arabicRatio = 100 / (arabicFontMaxSize - arabicFontMinSize)
        val progress = ((selectedArabicFontSize - arabicFontMinSize) * arabicRatio).toInt()
        // Progress is set before the listener is attached, so this start position does not trigger
        // onProgressChanged and does not write the size back to Settings.
        arabicFontSizeSeekBar.progress = progress
        arabicFontSizeSelectedView.text = getFontSizeInText(progress)
        arabicFontSizeSeekBar.setOnSeekBarChangeListener(object : SeekBarChangeListener() {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Inverse of the mapping above. Progress 40 gives 20 + 40 / 4 = 30.
                val size = arabicFontMinSize + (progress / arabicRatio)
                Settings.setPreferredArabicFontSize(size)
                arabicSampleView.setPreferredFontStyleAndSize()
                arabicFontSizeSelectedView.text = getFontSizeInText(progress)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // Fires only when the drag ends, so listeners hear of a change once even though
                // the size was saved on every progress step.
                sendLocalBroadcast(Intent("ACTION_ARABIC_FONT_STYLE_OR_SIZE_CHANGED"))
            }
        })

        // translation font size
        val selectedTranslationFontSize = Settings.getPreferredTranslationFontSize(this)
        translationSampleView.setTextSizeInSp(selectedTranslationFontSize)
        // On a phone this is 100 / 15 ≈ 6.67, which is not a whole number. A saved size of 18
        // becomes progress (18 - 13) * 6.67 = 33 after truncation, and moving the bar back to 33
        // yields about 17.95.
        val translationRatio = 100 / (translationFontMaxSize - translationFontMinSize)
        val translationProgress = ((selectedTranslationFontSize - translationFontMinSize) * translationRatio).toInt()
        translationFontSizeSeekBar.progress = translationProgress
        translationFontSizeSelectedView.text = getFontSizeInText(translationProgress)
        translationFontSizeSeekBar.setOnSeekBarChangeListener(object : SeekBarChangeListener() {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                val size = translationFontMinSize + (progress / translationRatio)
                Settings.setPreferredTranslationFontSize(size)
                // Unlike the Arabic sample, this view is given the computed size directly.
                translationSampleView.setTextSizeInSp(size)
                translationFontSizeSelectedView.text = getFontSizeInText(progress)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // Sends the same action string as the Arabic bar, so receivers cannot tell which
                // size changed.
                sendLocalBroadcast(Intent("ACTION_ARABIC_FONT_STYLE_OR_SIZE_CHANGED"))
            }
        })
    }

    /**
     * Labels by progress quarter, not by the size itself. Progress 40 falls in 25..49 and reads as
     * medium, and anything from 75 up reads as huge.
     */
    private fun getFontSizeInText(progress: Int): String {
        return if (progress < 25)
            getString(R.string.id_font_style_small)
        else if (progress < 50)
            getString(R.string.id_font_style_medium)
        else if (progress < 75)
            getString(R.string.id_font_style_large)
        else
            getString(R.string.font_huge)
    }
}

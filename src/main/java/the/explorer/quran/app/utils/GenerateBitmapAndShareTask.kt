/*
 * Loads the verse's chosen translations, then on the main thread inflates a share layout, picks a
 * random background, sets the autosize ranges, text and layout weights for the Arabic and
 * translation views, and underlines and enlarges the reference line. The finished view is then
 * handed to shareVerseBitmap on a background coroutine. The wrapper loaded at the start is read
 * only inside the main-thread block, and only when translations were requested.
 */
package the.explorer.quran.app.utils

import android.app.ProgressDialog
import android.graphics.Paint
import android.text.SpannableStringBuilder
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import kotlin.random.Random
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.joda.time.DateTime
import the.explorer.quran.app.R
import the.explorer.quran.app.db.DatabaseManager
import the.explorer.quran.app.db.entities.Translation
import the.explorer.quran.app.db.entities.VerseWithChapter
import the.explorer.quran.app.ui.activities.BaseActivity
import the.explorer.quran.app.ui.views.textviews.QTextView

/**
 * verse and baseActivity drive the layout; the three Inlined values are only passed on unchanged
 * to shareVerseBitmap.
 */
internal class GenerateBitmapAndShareTask(
    val translationsToShareWith: Array<Translation>?,
    val verse: VerseWithChapter,
    val baseActivity: BaseActivity,
    val shareArabic: Boolean,
    val baseActivityInlined: BaseActivity,
    val verseInlined: VerseWithChapter,
    val progressDialogInlined: ProgressDialog
) {

    /**
     * Must be called from a coroutine; returns once the view is built and rendering has been
     * launched, not when sharing finishes.
     */
    suspend fun run() {
        // Null when no translations are chosen; the same check at the translation step guarantees
        // that wrapper!! there is never reached with null.
        val wrapper = if (translationsToShareWith.isNullOrEmpty())
            null
        else
            DatabaseManager.INSTANCE.loadVerseOfChapterWithGivenTranslation(
                verse.chapterNo,
                verse.verseNo,
                translationsToShareWith.map { it.translationId }.toTypedArray()
            )
        // Inflating and changing views happens on the main dispatcher.
        withContext(Dispatchers.Main) {
            val shareView = View.inflate(baseActivity, R.layout.view_verse_share, null)

            val bgResources = intArrayOf(
                R.drawable.share_verse_bg_2,
                R.drawable.share_verse_bg_3,
                R.drawable.share_verse_bg_4,
                R.drawable.share_verse_bg_5,
                R.drawable.share_verse_bg_6,
                R.drawable.share_verse_bg_7,
                R.drawable.share_verse_bg_8,
                R.drawable.share_verse_bg_9,
                R.drawable.share_verse_bg_10,
                R.drawable.share_verse_bg_11
            )
            // The Random is seeded with the current time in milliseconds, and nextInt(0, 10) gives
            // indices 0 to 9, covering all ten backgrounds; adding a background means raising this
            // bound.
            shareView.setBackgroundResource(bgResources[Random(DateTime.now().millis).nextInt(0, 10)])


            val verseText = shareView.findViewById<TextView>(R.id.textVerseArabicText)
            val translationText = shareView.findViewById<TextView>(R.id.textVerseTranslationText)

            // Autosize bounds are in sp, with larger ranges on tablets.
            val minVerse = if (Utils.isTablet(baseActivity)) 30 else 10
            val maxVerse = if (Utils.isTablet(baseActivity)) 80 else 40

            // Translation text gets smaller bounds when it shares the view with Arabic, for
            // example 12–25 sp on a phone instead of 16–40.
            val minTrans = if (shareArabic) {
                if (Utils.isTablet(baseActivity)) 30 else 12
            } else {
                if (Utils.isTablet(baseActivity)) 40 else 16
            }
            val maxTrans = if (shareArabic) {
                if (Utils.isTablet(baseActivity)) 65 else 25
            } else {
                if (Utils.isTablet(baseActivity)) 75 else 40
            }

            // Both views grow or shrink in 2 sp steps within their bounds.
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                verseText,
                minVerse,
                maxVerse,
                2,
                TypedValue.COMPLEX_UNIT_SP
            )
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                translationText,
                minTrans,
                maxTrans,
                2,
                TypedValue.COMPLEX_UNIT_SP
            )

            if (shareArabic) {
                verseText.text = verse.preferredVerse
            } else {
                // Without Arabic, the verse view is hidden and the translation view takes all the
                // layout weight.
                verseText.visibility = View.GONE
                translationText.gravity = Gravity.CENTER
                (verseText.layoutParams as LinearLayout.LayoutParams).apply {
                    weight = 0f
                }
                (translationText.layoutParams as LinearLayout.LayoutParams).apply {
                    weight = 100f
                }
            }


            if (!translationsToShareWith.isNullOrEmpty()) {
                val spannableStringBuilder = SpannableStringBuilder()
                var counter = 0
                // The counter matches the list index, so a newline separates translations but is
                // not added after the last one; two translations give "A\nB".
                wrapper!!.translations.forEach {
                    spannableStringBuilder.append(it.getTranslationText())
                    if (counter != wrapper.translations.lastIndex) spannableStringBuilder.append('\n')
                    counter++
                }
                translationText.text = spannableStringBuilder
                // The Arabic text sits at the bottom of its area, horizontally centred.
                verseText.gravity = Gravity.CENTER_HORIZONTAL or Gravity.BOTTOM
            } else {
                // Without translations, the Arabic view is centred and gets all the weight.
                translationText.visibility = View.GONE
                verseText.gravity = Gravity.CENTER
                (verseText.layoutParams as LinearLayout.LayoutParams).apply {
                    weight = 100f
                }
                (translationText.layoutParams as LinearLayout.LayoutParams).apply {
                    weight = 0f
                }
            }

            val textVerseInfo = shareView.findViewById<QTextView>(R.id.textVerseInfo)
            textVerseInfo.text = verse.toReference()
            textVerseInfo.paintFlags = textVerseInfo.paintFlags or Paint.UNDERLINE_TEXT_FLAG
            // The current pixel size is converted back to sp, and 15 sp are added on tablets only.
            textVerseInfo.setTextSizeInSp(Utils.pixelToSp(baseActivity, textVerseInfo.textSize) + (if (Utils.isTablet(baseActivity)) 15 else 0).toFloat())

            // Launched in a new scope that nothing holds or awaits, so run returns while rendering
            // is still in progress.
            CoroutineScope(Dispatchers.Default).launch {
                shareVerseBitmap(shareView, baseActivityInlined, verseInlined, progressDialogInlined)
            }
        }
    }
}

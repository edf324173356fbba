/*
 * Builds the verse-sharing image. The chosen translations are loaded before switching to the main
 * thread. There the share layout is inflated, given a random background, and its Arabic and
 * translation views are sized, shown or hidden and weighted. The underlined reference is then
 * added, and the view is handed to renderShareBitmap on a background coroutine together with
 * callback. shareArabic decides whether the Arabic text appears. A non-empty
 * translationsToShareWith decides whether translations appear.
 */
package the.explorer.quran.app.utils

import android.graphics.Bitmap
import android.graphics.Paint
import android.text.SpannableStringBuilder
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.joda.time.DateTime
import kotlin.random.Random
import the.explorer.quran.app.R
import the.explorer.quran.app.db.DatabaseManager
import the.explorer.quran.app.db.entities.Translation
import the.explorer.quran.app.db.entities.VerseWithChapter
import the.explorer.quran.app.ui.activities.BaseActivity
import the.explorer.quran.app.ui.views.textviews.QTextView

suspend fun loadVerseForShare(
    translationsToShareWith: Array<Translation>?,
    verse: VerseWithChapter,
    baseActivity: BaseActivity,
    shareArabic: Boolean,
    callback: (Bitmap) -> Unit
) {
    // The database call happens here, before the switch to Main, so it runs on the caller's
    // dispatcher. With a null or empty array verseText stays null, and the later read of it sits
    // behind the same emptiness check.
    val verseText = if (translationsToShareWith.isNullOrEmpty().not())
        DatabaseManager.INSTANCE.loadVerseOfChapterWithGivenTranslation(
            verse.chapterNo,
            verse.verseNo,
            translationsToShareWith!!.map { it.translationId }.toTypedArray()
        )
    else null

    // Inflating and configuring views happens on the main thread.
    withContext(Dispatchers.Main) {
        val verseShareView =
            View.inflate(baseActivity, R.layout.view_verse_share, null)

        // Set a random background.
        verseShareView.setBackgroundResource(
            arrayOf(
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
            )[Random(DateTime.now().millis).nextInt(0, 10)]
        )

        val preferredVerse = verseShareView.findViewById<TextView>(R.id.textVerseArabicText)

        val translationTextView =
            verseShareView.findViewById<TextView>(R.id.textVerseTranslationText)

        // To auto adjust text view.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            preferredVerse,
            if (Utils.isTablet(baseActivity)) 30 else 10,
            if (Utils.isTablet(baseActivity)) 80 else 40,
            2, TypedValue.COMPLEX_UNIT_SP
        )

        // Translation size bounds depend on shareArabic. With Arabic shown, a phone uses 12 to 25
        // sp; without it, 16 to 40 sp. Both use 2 sp steps.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
            translationTextView,
            if (shareArabic) {
                if (Utils.isTablet(baseActivity)) 30 else 12
            } else {
                if (Utils.isTablet(baseActivity)) 40 else 16
            },
            if (shareArabic) {
                if (Utils.isTablet(baseActivity)) 65 else 25
            } else {
                if (Utils.isTablet(baseActivity)) 75 else 40
            },
            2,
            TypedValue.COMPLEX_UNIT_SP
        )

        // Without Arabic, its view is hidden and all layout weight goes to the centred translation
        // view.
        if (shareArabic.not()) {
            preferredVerse.visibility = View.GONE
            translationTextView.gravity = Gravity.CENTER
            (preferredVerse.layoutParams as LinearLayout.LayoutParams).weight = 0F
            (translationTextView.layoutParams as LinearLayout.LayoutParams).weight = 100F
        } else
            preferredVerse.text = verse.preferredVerse

        // Translations are joined with a newline between them but none after the last, so three
        // translations give two line breaks.
        if (!translationsToShareWith.isNullOrEmpty()) {
            val builder = SpannableStringBuilder()
            verseText!!.translations.forEachIndexed { index, translation ->
                builder.append(translation.getTranslationText())
                if (index != verseText.translations.lastIndex)
                    builder.append('\n')
            }
            translationTextView.text = builder
            preferredVerse.gravity = Gravity.BOTTOM or Gravity.CENTER
        } else {
            // Without translations, the translation view is hidden and the Arabic view takes the
            // full weight, centred.
            translationTextView.visibility = View.GONE
            preferredVerse.gravity = Gravity.CENTER
            (preferredVerse.layoutParams as LinearLayout.LayoutParams).weight = 100F
            (translationTextView.layoutParams as LinearLayout.LayoutParams).weight = 0F
        }

        // Underlined verse reference, enlarged on tablets.
        val verseInfo = verseShareView.findViewById<QTextView>(R.id.textVerseInfo)
        verseInfo.text = verse.toReference()
        verseInfo.paintFlags = verseInfo.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        // The current size, passed through Utils.pixelToSp, is raised by 15 on tablets and kept as
        // is on phones.
        verseInfo.setTextSizeInSp(
            Utils.pixelToSp(
                baseActivity,
                verseInfo.textSize
            ).plus(
                if (Utils.isTablet(baseActivity)) 15F else 0F
            )
        )

        // The new scope is not tied to the caller, so this function returns without waiting for
        // renderShareBitmap.
        CoroutineScope(Dispatchers.Default).launch {
            renderShareBitmap(
                verseShareView = verseShareView,
                callback = callback
            )
        }
    }
}

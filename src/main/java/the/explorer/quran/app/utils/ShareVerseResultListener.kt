/*
 * Handles an activity result. Only an OK result carrying a non-empty RET_TRANSLATIONS array goes
 * on. Any "Quran" entry becomes the isArabic flag and is removed from the list. The flag and the
 * remaining translations are passed to Utils.generateBitmapAndShare with the verse. requestCode is
 * not checked.
 */
package the.explorer.quran.app.utils

import android.app.Activity
import android.content.Intent

import the.explorer.quran.app.db.entities.Translation
import the.explorer.quran.app.db.entities.VerseWithChapter
import the.explorer.quran.app.ui.activities.BaseActivity

internal class ShareVerseResultListener(
    private val baseActivity: BaseActivity,
    private val verse: VerseWithChapter
) : (Int, Int, Intent?) -> Unit {

    override fun invoke(requestCode: Int, resultCode: Int, data: Intent?) {

        if (resultCode != Activity.RESULT_OK)
            return

        // The safe call makes both a null intent and a missing extra fail this check.
        if (data?.hasExtra("RET_TRANSLATIONS") != true)
            return

        @Suppress("UNCHECKED_CAST")
        val translations = (data.getSerializableExtra("RET_TRANSLATIONS") as Array<Translation>)

        if (translations.isNotEmpty()) {

            val isArabic: Boolean = translations.any { translation ->
                translation.translationId == "Quran"
            }

            // Only "Quran" entries are removed, so [Quran, A, B] becomes [A, B] with isArabic
            // true. Arrays without it are passed on as they are.
            val translationWithoutArabic = if (isArabic)
                translations.toMutableList().apply {
                    removeAll { translation ->
                        translation.translationId == "Quran"
                    }
                }.toTypedArray()
            else translations

            Utils.generateBitmapAndShare(
                baseActivity,
                verse,
                isArabic,
                translationWithoutArabic
            )
        }
    }
}

/*
 * A stateless singleton of Android helpers for the app. It covers dp, sp and pixel conversion,
 * screen and system-bar sizes, API-level checks, line-by-line reading and stream copying, string
 * and enum matching, connectivity checks, files and URIs for sharing, rendering views to bitmaps,
 * scrolling a RecyclerView to a position, verse loading, email intents, Firebase sign-in state and
 * data sync. Several methods build on each other: the screen-height helpers subtract bars from the
 * real display height step by step, and isLoggedIn and syncInBackgroundThread depend on
 * loginStatus, which depends on getLoginChannel. The object holds no mutable fields of its own.
 * Login state comes from FirebaseAuth, data from DatabaseManager, and scheduled work from
 * WorkManager.
 */
package the.explorer.quran.app.utils

import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.app.ProgressDialog
import android.content.ContentResolver
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.os.AsyncTask
import android.text.Html
import android.util.DisplayMetrics
import android.view.KeyCharacterMap
import android.view.KeyEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.WindowManager
import android.view.animation.Interpolator
import androidx.annotation.RequiresApi
import androidx.annotation.WorkerThread
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.firebase.ui.auth.AuthUI
import com.google.firebase.auth.FirebaseAuth
import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.OutputStream
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import net.lingala.zip4j.core.ZipFile
import net.lingala.zip4j.exception.ZipException
import org.joda.time.DateTime
import org.joda.time.Days
import org.joda.time.LocalDate
import org.joda.time.Months
import org.joda.time.Weeks
import org.json.JSONArray
import org.json.JSONObject
import the.explorer.quran.app.R
import the.explorer.quran.app.apis.ApiCallback
import the.explorer.quran.app.apis.HttpClient
import the.explorer.quran.app.db.DatabaseManager
import the.explorer.quran.app.db.entities.Reciter
import the.explorer.quran.app.db.entities.Translation
import the.explorer.quran.app.db.entities.Verse
import the.explorer.quran.app.db.entities.VerseWithChapter
import the.explorer.quran.app.enums.LoginChannel
import the.explorer.quran.app.enums.LoginStatus
import the.explorer.quran.app.enums.SyncResultStatus
import the.explorer.quran.app.exceptions.NotHandledException
import the.explorer.quran.app.exceptions.WTFException
import the.explorer.quran.app.helper.SmoothScrollerToTop
import the.explorer.quran.app.interfaces.Jsonable
import the.explorer.quran.app.listeners.Callback
import the.explorer.quran.app.listeners.LoginCallback
import the.explorer.quran.app.services.AppNotUsedWorker
import the.explorer.quran.app.ui.activities.BaseActivity
import the.explorer.quran.app.ui.activities.HomeActivity
import the.explorer.quran.app.ui.activities.SelectTranslationsActivity
import the.explorer.quran.app.ui.dialogs.FirebaseNameDialog

@Suppress("MemberVisibilityCanBePrivate")
object Utils {

    /**
     * Scales by densityDpi divided by DENSITY_DEFAULT (160). For example, a 480 dpi screen gives a
     * factor of 3, so 16 dp becomes 48 px. The user's font scale has no effect here.
     */
    fun toPixel(context: Context, dp: Float): Float {
        val resources = context.resources
        val density = resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT
        return dp * density
    }

    /**
     * Divides by the same densityDpi / 160 factor that toPixel multiplies by, so 48 px on a 480
     * dpi screen gives back 16 dp.
     */
    fun toDp(context: Context, pixel: Float): Float {
        val resources = context.resources
        val density = resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT
        return pixel / density
    }

    /**
     * scaledDensity includes the user's font-size setting, so the same pixel value yields a
     * smaller sp when the system font is enlarged.
     */
    fun pixelToSp(context: Context, pixel: Float): Float {
        val scaledDensity = context.resources.displayMetrics.scaledDensity
        return pixel/scaledDensity
    }
    
    fun spToPixel(context: Context, sp: Float): Float {
        val scaledDensity = context.resources.displayMetrics.scaledDensity
        return sp*scaledDensity
    }

    /**
     * getIdentifier returns 0 when no drawable of that name exists in this package. Instead of
     * passing 0 on as a resource id, the method throws an IllegalArgumentException.
     */
    fun getImageResourceByName(context: Context, resourceName: String): Int {
        val imageResource =
            context.resources.getIdentifier(resourceName, "drawable", context.packageName)
        if (imageResource == 0) {
            throw IllegalArgumentException("$resourceName does not exist in drawable folder.")
        }
        return imageResource
    }

    /**
     * Returns the full physical display height, system bars included. If context.display is null
     * on API 30+, the metrics stay unfilled and the result is 0.
     */
    @Suppress("DEPRECATION")
    @RequiresApi(android.os.Build.VERSION_CODES.JELLY_BEAN_MR1)
    private fun realScreenHeight(context: Context): Int {
        val metrics = DisplayMetrics()
        if (hasR()) {
            context.display?.getRealMetrics(metrics)
        } else {
            (context.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getRealMetrics(metrics)
        }
        return metrics.heightPixels
    }

    /**
     * Counts the navigation bar only when the device has neither a permanent menu key nor a
     * hardware back key, and only when the platform dimen "navigation_bar_height" exists.
     * Otherwise the result is 0.
     */
    private fun heightOfNavBar(context: Context): Int {
        val hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey()
        val hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK)
        var result = 0
        if (!hasMenuKey && !hasBackKey) {
            val resourceId =
                context.resources.getIdentifier("navigation_bar_height", "dimen", "android")
            if (resourceId > 0) {
                result = context.resources.getDimensionPixelSize(resourceId)
            }
        }
        return result
    }

    /**
     * Real height minus navigation bar. For example, a 2400 px display with a 126 px bar yields
     * 2274.
     */
    fun screenHeightInPixels(context: Context): Int {
        val actualScreenHeight = realScreenHeight(context)
        return actualScreenHeight - heightOfNavBar(context)
    }

    /**
     * Reads the resources' display metrics, not getRealMetrics as the height helpers do, so width
     * and height come from different sources.
     */
    fun screenWidthInPixels(context: Context): Int {
        return context.resources.displayMetrics.widthPixels
    }

    /**
     * Reads the platform dimen "status_bar_height" and falls back to 0 when the resource id is not
     * found.
     */
    fun heightOfStatusBar(context: Context): Int {
        var result = 0
        val resourceId =
            context.resources.getIdentifier("status_bar_height", "dimen", "android")
        if (resourceId > 0) {
            result = context.resources.getDimensionPixelSize(resourceId)
        }
        return result
    }

    fun screenHeightWithoutStatusBar(context: Context): Int {
        return screenHeightInPixels(context) - heightOfStatusBar(context)
    }

    /**
     * Chain: real height, minus navigation bar, minus status bar, minus R.dimen.toolbar_height
     * truncated to an int.
     */
    fun screenHeightWithoutStatusBarAndToolbar(context: Context): Int {
        return screenHeightWithoutStatusBar(context) - context.resources.getDimension(R.dimen.toolbar_height).toInt()
    }

    /**
     * The value comes from the boolean resource is_tablet, so it follows whatever resource
     * qualifiers define it.
     */
    fun isTablet(context: Context): Boolean {
        return context.resources.getBoolean(R.bool.is_tablet)
    }

    /**
     * True only on API 21 and 22, unlike hasLollipop, which is true on 21 and everything above.
     */
    fun isLollipop(): Boolean {
        return android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.LOLLIPOP || android.os.Build.VERSION.SDK_INT == android.os.Build.VERSION_CODES.LOLLIPOP_MR1
    }

    fun hasLollipop(): Boolean {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP
    }

    fun hasMarshmallow(): Boolean {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M
    }

    fun hasNougat(): Boolean {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N
    }

    fun hasOreo(): Boolean {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O
    }

    fun has9Pie(): Boolean {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P
    }

    fun hasR(): Boolean {
        return android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R
    }

    fun getVersionName(context: Context): String {
        return context.packageManager.getPackageInfo(context.packageName, 0).versionName
    }

    /**
     * longVersionCode exists from API 28 (P). Older releases read the int versionCode and widen it
     * to Long.
     */
    fun getVersionCode(context: Context): Long {
        val packageInfo = context.packageManager.getPackageInfo(context.packageName, 0)
        return if (has9Pie()) packageInfo.longVersionCode else packageInfo.versionCode.toLong()
    }

    /**
     * Animates backgroundColor from startColor to endColor and back to startColor over duration
     * milliseconds. startColor defaults to view.solidColor.
     */
    fun highlightBackgroundOfView(

        view: View,

        duration: Long = 2000,

        startColor: Int = view.solidColor,

        endColor: Int,

        drawableToSetAfterAnimationEnds: Int? = null

    ) {

        val anim = ObjectAnimator.ofInt(

            view, "backgroundColor",

            startColor,

            endColor,

            startColor

        )

        anim.duration = duration

        // ArgbEvaluator interpolates each colour channel separately. Without it, ofInt would step
        // through the packed int and show unrelated intermediate colours.
        anim.setEvaluator(ArgbEvaluator())

        // A HighlightBackgroundListener is attached only when a drawable id is supplied. It
        // receives the view and that id.
        drawableToSetAfterAnimationEnds?.let {

            anim.addListener(HighlightBackgroundListener(view, it))

        }

        anim.start()

    }

    @Throws(IOException::class)
    fun readFileLineByLine(file: File, callback: (line: String) -> Boolean) {
        val reader = BufferedReader(InputStreamReader(FileInputStream(file)))
        reader.use {
            do {
                val line = it.readLine() ?: break
                val shouldContinueLoop = callback.invoke(line)
                if (!shouldContinueLoop)
                    break
            } while (true)
        }
    }

    @Throws(IOException::class)
    fun readFromInputStreamLineByLine(inputStream: InputStream, callback: (line: String) -> Boolean) {
        val reader = BufferedReader(InputStreamReader(inputStream))
        reader.use {
            do {
                val line = it.readLine() ?: break
                val shouldContinueLoop = callback.invoke(line)
                if (!shouldContinueLoop)
                    break
            } while (true)
        }
    }

    fun listToStringUsingSeparator(collection: Collection<*>, separator: Char): String {
        return listToStringUsingSeparator(collection, separator.toString())
    }

    /**
     * Appends the separator only between items, never after the last one. For example, [1, 2, 3]
     * with ", " gives "1, 2, 3", and an empty collection gives "". Null items appear as "null".
     */
    fun listToStringUsingSeparator(collection: Collection<*>, separator: String): String {
        val stringBuilder = StringBuilder()
        for ((index, item) in collection.withIndex()) {
            stringBuilder.append(item)
            if (index < collection.size - 1)
                stringBuilder.append(separator)
        }
        return stringBuilder.toString()
    }

    @Throws(IOException::class)
    fun copyFile(fromFile: File, toFile: File) {
        // The outer use closes the input. The FileOutputStream is closed by the stream overload,
        // which wraps both streams in use.
        FileInputStream(fromFile).use { copyFile(it, FileOutputStream(toFile)) }
    }

    @Throws(IOException::class)
    fun copyFile(inputStream: InputStream, outputStream: OutputStream) {
        // Each pass writes only the bytes actually read. read returns -1 at end of stream, which
        // ends the loop.
        val buffer = ByteArray(TEN_KB_BUFFER_SIZE)

        inputStream.use {
            outputStream.use {
                do {
                    val length = inputStream.read(buffer)
                    if (length < 0) break
                    outputStream.write(buffer, 0, length)
                } while (true)

                // Both streams are closed on return, so the caller must not reuse them.
                outputStream.flush()
            }
        }
    }

    /**
     * Returns the index of the occurrence-th match of the character, or -1 if there are fewer
     * matches. For example, "a,b,c" with ',' and occurrence 2: the first search from 0 finds 1,
     * the next starts at 2 and finds 3, so the result is 3.
     */
    fun indexOf(findIndexInString: String, of: Char, occurrence: Int): Int {
        if (occurrence < 1)
            throw IllegalArgumentException("Occurrence must be greater than 0")

        var index = 0
        var i = -1
        while (++i < occurrence) {
            // Every search after the first starts one past the previous match, so the same
            // character is not found twice.
            if (i > 0) index++
            index = findIndexInString.indexOf(of, index)
            if (index == -1) break
        }
        return index
    }

    /**
     * Returns true if the input equals any candidate exactly. It returns false for a null input or
     * when no candidates are given.
     */
    fun stringComparison(stringToBeCompared: String?, vararg stringsToBeComparedWith: String) = privateStringComparison(stringToBeCompared, true, *stringsToBeComparedWith)

    fun stringComparisonIgnoringCase(stringToBeCompared: String?, vararg stringsToBeComparedWith: String) = privateStringComparison(stringToBeCompared, false, *stringsToBeComparedWith)

    /**
     * String.equals takes ignoreCase, so the case-sensitive flag is passed inverted.
     */
    private fun privateStringComparison(stringToBeCompared: String?, isCaseSensitive: Boolean = true, vararg stringsToBeComparedWith: String): Boolean {
        if (stringToBeCompared == null)
            return false

        for (i in stringsToBeComparedWith) {
            if (stringToBeCompared.equals(i, !isCaseSensitive))
                return true
        }
        return false
    }

    /**
     * Splits on single spaces. Each non-empty token gets an upper-case first letter and a
     * lower-cased rest, so "hELLO wORLD" becomes "Hello World". Empty tokens from doubled spaces
     * are skipped, so "a  b" gives "A B".
     */
    fun capitalizeFirstLetterOfEveryWord(text: String): String {
        if (text.isBlank()) return ""
        // A one-character string is just upper-cased, without going through the split.
        if (text.length == 1) return text[0].uppercaseChar().toString()

        val tokens = text.split(" ")
        val stringBuilder = StringBuilder()
        for ((index, token) in tokens.withIndex()) {
            if (token.isNotEmpty()) {
                stringBuilder.append(token[0].uppercaseChar())
                for (i in 1 until token.length) {
                    stringBuilder.append(token[i].lowercaseChar())
                }
                if (index < tokens.lastIndex)
                    stringBuilder.append(" ")
            }
        }
        return stringBuilder.toString()
    }

    /**
     * A newline is added only when something is already written. So null text with the map {a=1,
     * b=2} gives "a: 1\nb: 2", and both arguments null give "".
     */
    fun getFormattedErrorMessage(text: String?, map: Map<String, *>?): String {
        val stringBuilder = StringBuilder()
        if (text != null)
            stringBuilder.append(text)
        if (map != null) {
            for (iterator in map) {
                if (stringBuilder.isNotEmpty())
                    stringBuilder.append('\n')
                stringBuilder.append(iterator.key)
                stringBuilder.append(":")
                stringBuilder.append(" ")
                stringBuilder.append(iterator.value)
            }
        }
        return stringBuilder.toString()
    }

    /**
     * Uses == (equals) against each candidate and returns false for a null input.
     */
    fun <T> enumComparison(enumToBeCompared: T?, vararg enumsToBeComparedWith: T): Boolean {
        if (enumToBeCompared == null)
            return false

        for (i in enumsToBeComparedWith) {
            if (enumToBeCompared == i) {
                return true
            }
        }
        return false
    }

    /**
     * True only when there is an active network and it reports connected. A null activeNetworkInfo
     * counts as offline.
     */
    fun isNetworkAvailable(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork: NetworkInfo? = cm.activeNetworkInfo
        // connected to the internet
        return activeNetwork?.isConnected == true
    }

    /**
     * When offline and showMessage is true, a snackbar appears with messageResId. A value of -1
     * selects R.string.please_connect_with_internet instead.
     */
    fun isNetworkAvailable(baseActivity: BaseActivity, showMessage: Boolean = false, messageResId: Int = -1): Boolean {
        val cm = baseActivity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork: NetworkInfo? = cm.activeNetworkInfo
        val isConnected = activeNetwork?.isConnected == true
        if (isConnected) return true

        if (showMessage) {
            baseActivity.showSnackbar(when (messageResId) {
                -1 -> R.string.please_connect_with_internet
                else -> messageResId
            })
        }
        return false
    }

    /**
     * Acquires a shareable file.
     * Also removes any existing file with the same name.
     */
    fun getShareableFile(context: Context, tempFileName: String = "tempFile", extensionWithoutDot: String): File {
        // Files live under cacheDir/shareable. mkdirs creates the folder on first use and does
        // nothing once it exists.
        val root = File(context.cacheDir, "shareable")
        root.mkdirs()
        // The name is "$tempFileName.$extensionWithoutDot", for example "tempFile.jpg". Repeated
        // calls with the same name replace the earlier file, and the method always returns an
        // empty, newly created file.
        val sharableFile = File(root, "$tempFileName.$extensionWithoutDot")

        // Delete before creating new
        if (sharableFile.exists())
            sharableFile.delete()
        sharableFile.createNewFile()
        return sharableFile
    }

    /**
     * Builds an android.resource URI whose authority is the package name and whose path is the
     * numeric raw resource id.
     */
    fun getUriOfRawResource(context: Context, rawResourceId: Int): Uri {
        return Uri.Builder().scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
            .authority(context.packageName)
            .path(rawResourceId.toString())
            .build()
    }

    fun getShareableFileUri(context: Context, shareableFile: File): Uri {
        // The authority is the package name plus ".FileProvider". getUriForFile throws
        // IllegalArgumentException when the file is outside the paths configured for that
        // provider.
        return FileProvider.getUriForFile(context, context.packageName + ".FileProvider", shareableFile)
    }

    @WorkerThread
    internal fun saveBitmapToFile(bitmap: Bitmap, quality: Int, outputFile: File): File {
        FileOutputStream(outputFile).use { fileOutputStream ->
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fileOutputStream)
            fileOutputStream.flush()
        }
        bitmap.recycle()
        return outputFile
    }

    /**
     * Used for creating [Bitmap] from layout.
     */
    internal fun getBitmapFromView(view: View): Bitmap? {
        // The view must already be measured. A zero measured width or height makes createBitmap
        // throw, while an OutOfMemoryError makes the method return null.
        val bitmap = try {
            Bitmap.createBitmap(view.measuredWidth, view.measuredHeight, Bitmap.Config.ARGB_8888)
        } catch (e: OutOfMemoryError) {
            null
        }

        bitmap?.let {
            val canvas = Canvas(it)
            val bgDrawable = view.background
            // The view's own background is drawn first. Views without a background get white
            // rather than transparent pixels.
            if (bgDrawable != null)
                bgDrawable.draw(canvas)
            else
                canvas.drawColor(Color.WHITE)
            // Lays the view out at the origin with its measured size so that draw renders the
            // whole view into the bitmap.
            view.layout(0, 0, view.measuredWidth, view.measuredHeight)
            view.draw(canvas)
            return bitmap
        }

        return null
    }

    /**
     * Note: Recycle view by yourself
     */
    fun findViewHolderFromRecyclerViewAtPosition(

            recyclerView: RecyclerView, position: Int,

            forceScrollEvenIfViewCanBeFoundWithoutScrolling: Boolean,

            scrollDuration: Long? = null,

            viewFoundCallback: (view: RecyclerView.ViewHolder?) -> Unit

    ) {
        // If the holder is already bound and no scroll is forced, the callback runs immediately
        // with it. Otherwise a PositionScrollListener with the position and callback is added
        // before any scroll starts.
        var viewHolder: RecyclerView.ViewHolder? = recyclerView.findViewHolderForAdapterPosition(position)

        if (viewHolder != null && !forceScrollEvenIfViewCanBeFoundWithoutScrolling) {
            viewFoundCallback.invoke(viewHolder)
            return
        }

        val onScrollListener = PositionScrollListener(position, viewFoundCallback)
        recyclerView.addOnScrollListener(onScrollListener)

        // Assumes a LinearLayoutManager. Any other layout manager makes this cast throw
        // ClassCastException.
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        val currentPosition = layoutManager.findFirstCompletelyVisibleItemPosition()

        // When the target is already the first completely visible item, no scroll happens and the
        // callback receives the holder found earlier, which may be null.
        if (currentPosition == position) {
            viewFoundCallback.invoke(viewHolder)

            return
        }

        // Without a duration, SmoothScrollerToTop drives the scroll. With one, an int animator
        // runs from the current to the target position, and each frame's value goes to a
        // PositionAnimatorUpdateListener.
        if (scrollDuration == null) {
            val smoothScroller = SmoothScrollerToTop(recyclerView.context)
            smoothScroller.targetPosition = position
            recyclerView.layoutManager!!.startSmoothScroll(smoothScroller)
        } else { // Manually scroll so that we know when scroll ends
            val anim = ValueAnimatorUtils.getIntAnimator(scrollDuration, null, currentPosition, position)
            anim.addUpdateListener(PositionAnimatorUpdateListener(position, recyclerView))
            anim.start()
        }
    }

    /**
     * Puts each element's toJSON() into the array in the collection's iteration order.
     */
    fun <T : Jsonable> convertListToJSONArray(list: Collection<T>): JSONArray {
        val jsonArray = JSONArray()

        list.forEach {
            jsonArray.put(it.toJSON())
        }
        return jsonArray
    }

    /**
     * Returns true after extractAll succeeds. A ZipException during extraction is logged with the
     * zip path and turned into false instead of being thrown.
     */
    fun unzip(zipFile: File, directoryToExtractInto: File): Boolean {
        QLog.log("Extracting ${zipFile.absolutePath} to ${directoryToExtractInto.absolutePath}")
        val zipFileObj = ZipFile(zipFile)
        try {
            zipFileObj.extractAll(directoryToExtractInto.absolutePath)
            QLog.log("Successfully extracted to ${directoryToExtractInto.absolutePath}")
            return true
        } catch (e: ZipException) {
            QLog.log(text = "Extracting zip file failed. Zip file was ${zipFile.absolutePath}", exception = e)
            return false
        }
    }

    fun loadAllVersesOfGivenChapterNoAndAddBismillahIfNecessary(reciter: Reciter, chapterNo: Int): MutableList<VerseWithChapter> {
        val verses = mutableListOf<VerseWithChapter>()
        val versesAfterLoadingFromDb = DatabaseManager.INSTANCE.loadAllVersesOfChapter(chapterNo)
        // Requires the chapter to have at least one verse, and the first verse to carry a non-null
        // chapters list. The chapter is taken from that first verse.
        val chapter = versesAfterLoadingFromDb[0].chapters!![0]
        // When chapter.doesNotHaveBismillah is true and reciter.hasBismillah is false, a synthetic
        // entry is placed before the chapter's verses. It copies the texts and fields of the verse
        // with id 1 and uses -1 and 0 as its leading numeric fields.
        if (chapter.doesNotHaveBismillah && !reciter.hasBismillah) {
            val bismillahVerse = DatabaseManager.INSTANCE.loadVerseById(1)
            val bismillahWithChapter = VerseWithChapter(-1, chapter.chapterNo, 0,
                    bismillahVerse.verseSimple, bismillahVerse.verseUthmani, bismillahVerse.verseIndoPak,
                    bismillahVerse.verseWithoutVowels, bismillahVerse.passageNo, bismillahVerse.hasProstration,
                    bismillahVerse.note, bismillahVerse.isSynced, bismillahVerse.modifiedTimestamp,
                    bismillahVerse.commaSeparatedDiff)
            bismillahWithChapter.chapters = listOf(chapter)
            verses.add(bismillahWithChapter)
        }
        verses.addAll(versesAfterLoadingFromDb)
        return verses
    }

    /**
     * Only the "en_transliteration" translation is parsed as HTML. Every other id returns the
     * string untouched.
     */
    fun fromHtmlIfRequired(translationId: String, htmlString: String): CharSequence {
        return if (translationId == "en_transliteration") {
            // We are replacing new lines manually.
            val html = htmlString.replace("\n", "<br/>")
            if (Utils.hasNougat()) {
                Html.fromHtml(html, Html.FROM_HTML_MODE_COMPACT)
            } else {
                @Suppress("DEPRECATION")
                Html.fromHtml(html)
            }
        } else htmlString
    }

    /**
     * Produces four "label: value" lines: app version name and code, OS release and SDK level,
     * manufacturer, and model. Extra text, when given, follows after one empty line.
     */
    fun getCommonEmailBody(context: Context, appendStringToEmailBody: String? = null): String {
        val body = StringBuilder()
        body.append("App Version: ${Utils.getVersionName(context)} (${Utils.getVersionCode(context)})")
                .append('\n')
                .append("OS Version: ${android.os.Build.VERSION.RELEASE} (${android.os.Build.VERSION.SDK_INT})")
                .append('\n')
                .append("Device Manufacturer: ${android.os.Build.MANUFACTURER}")
                .append('\n')
                .append("Device Model: ${android.os.Build.MODEL}")
        if (appendStringToEmailBody != null) {
            body.append('\n')
                    .append('\n')
                    .append(appendStringToEmailBody)
        }
        return body.toString()
    }

    /**
     * The body is attached only when it is not null, empty or blank, and it gets three trailing
     * newlines. The message/rfc822 type limits the resolvers to email-capable apps.
     */
    fun openGmail(context: Context, to: Array<String>, subject: String, body: String?) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.putExtra(Intent.EXTRA_EMAIL, to)
        intent.putExtra(Intent.EXTRA_SUBJECT, subject)
        if (body.isNeitherNullNorEmptyNorBlank())
            intent.putExtra(Intent.EXTRA_TEXT, "$body\n\n\n") // Leave 2 empty lines at end of mail
        intent.type = "message/rfc822"
        var emailApp: ResolveInfo? = null

        // An instance of PackageManager for getting
        // Information about installed applications.
        val pm = context.packageManager
        val resolveInfo = pm.queryIntentActivities(intent, 0)

        // A resolver qualifies when its package ends in ".gm" or its activity name contains
        // "gmail". If several match, the last one in the list wins.
        for (info in resolveInfo) {
            // Since we need only Gmail we want to know its
            // package name so that we will check using the package name.
            if (info.activityInfo.packageName.endsWith(".gm")
                    || info.activityInfo.name.lowercase(Locale.ROOT).contains("gmail")) {
                emailApp = info
            }
        }

        // Check if email app is found
        if (emailApp != null) {
            // If email app is found extract the package name and
            // set it in intent so that email of gmail will start.
            intent.setClassName(emailApp.activityInfo.packageName, emailApp.activityInfo.name)
        }
        context.startActivity(intent)
    }

    /**
     * Recomputes loginStatus on every call, which queries FirebaseAuth each time.
     */
    fun isLoggedIn(): Boolean = loginStatus == LoginStatus.LOGGED_IN

    fun isNotLoggedIn(): Boolean = !isLoggedIn()

    /**
     * Returns current user's login status.
     */
    val loginStatus: LoginStatus get() {
        // Evaluated on each read. No current user gives NOT_LOGGED_IN. Google, Facebook and phone
        // sign-ins count as logged in at once, while email sign-ins also need a verified address.
        val firebaseAuth = FirebaseAuth.getInstance()
        val firebaseUser = firebaseAuth.currentUser
        return if (firebaseUser != null) {
            when (getLoginChannel()) {
                LoginChannel.GOOGLE,
                LoginChannel.FACEBOOK,
                LoginChannel.PHONE -> LoginStatus.LOGGED_IN

                LoginChannel.EMAIL -> {
                    if (firebaseUser.isEmailVerified) {
                        LoginStatus.LOGGED_IN
                    } else {
                        // reload() starts an asynchronous refresh that is not awaited, so this
                        // read still returns NOT_VERIFIED. A later read can see the updated
                        // verification flag.
                        firebaseUser.reload() // Reload to check verification status once again
                        LoginStatus.NOT_VERIFIED
                    }
                }

                // getLoginChannel returns null only when there is no current user, which this
                // branch has already ruled out, so reaching here throws WTFException.
                null -> throw WTFException("How on Mars did getLoginChannel() return null when user is logged in?")
            }
        } else LoginStatus.NOT_LOGGED_IN
    }

    /**
     * Returns null when signed out. Otherwise it maps the provider id at providerData index 1 to a
     * channel and throws NotHandledException for any id not listed.
     */
    fun getLoginChannel(): LoginChannel? {
        val firebaseAuth = FirebaseAuth.getInstance()
        return firebaseAuth.currentUser?.let {
            return when (it.providerData[1].providerId) {
                "google.com" -> LoginChannel.GOOGLE
                "facebook.com" -> LoginChannel.FACEBOOK
                "phone" -> LoginChannel.PHONE
                "password" -> LoginChannel.EMAIL
                else -> throw NotHandledException("Provider ${it.providerData[1].providerId} is not handled")
            }
        }
    }

    fun getUserPhoneNumber(): String? {
        val firebaseAuth = FirebaseAuth.getInstance()
        return firebaseAuth.currentUser?.phoneNumber
    }

    fun startRegistrationProcess(baseActivity: BaseActivity, callback: LoginCallback) {
        // The four providers shown on the FirebaseUI screen. Their list order is the order passed
        // to setAvailableProviders.
        val providers = listOf(
                AuthUI.IdpConfig.GoogleBuilder().build(),
                AuthUI.IdpConfig.FacebookBuilder().build(),
                AuthUI.IdpConfig.EmailBuilder().build(),
                AuthUI.IdpConfig.PhoneBuilder().build()
        )

        // Sign-in runs with the app logo and Smart Lock disabled. The result arrives under request
        // code 37639 at a RegistrationResultHandler holding the callback and activity.
        baseActivity.startActivityForResult(AuthUI.getInstance()
                .createSignInIntentBuilder()
                .setAvailableProviders(providers)
                .setLogo(R.drawable.ic_logo)
                .setIsSmartLockEnabled(false)
                .build(), 37639, RegistrationResultHandler(callback, baseActivity))
    }

    /**
     * Runs ShowDataMergeDialogRunnable on AsyncTask's shared thread pool, so the caller's thread
     * does not wait for it.
     */
    fun showDataMergeDialogIfNecessary(baseActivity: BaseActivity, onCompleteCallback: ((syncResult: SyncResultStatus) -> Unit)? = null) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(ShowDataMergeDialogRunnable(baseActivity, onCompleteCallback))
    }

    /**
     * Only phone sign-ins whose display name is null, empty or blank get the name dialog, which
     * then receives a FirebaseNameDismissAction wrapping the callback. Every other path calls the
     * callback with false straight away.
     */
    fun showFirebaseNameDialogIfNecessary(baseActivity: BaseActivity, callback: ((nameUpdated: Boolean) -> Unit)? = null) {
        if (getLoginChannel() == LoginChannel.PHONE) {
            val firebaseAuth = FirebaseAuth.getInstance()
            val firebaseUser = firebaseAuth.currentUser
            if (!firebaseUser?.displayName.isNeitherNullNorEmptyNorBlank()) {
                val nameDialog = FirebaseNameDialog(baseActivity)
                nameDialog.nameUpdatedCallback = FirebaseNameDismissAction(callback)
                nameDialog.show()
                return
            }
        }
        callback?.invoke(false)
    }

    fun scheduleAppNotUsedNotification(context: Context) {
        // The same tag is used both to cancel and to label the request, so after each call exactly
        // one request from this method remains pending.
        val workName = "38711"

        // Remove previously scheduled workers
        androidx.work.WorkManager.getInstance(context).cancelAllWorkByTag(workName)

        // One-time work delayed three days. Because earlier requests are cancelled first, each
        // call pushes the run back to three days after the latest call.
        val appNotUsedRequest = androidx.work.OneTimeWorkRequest.Builder(AppNotUsedWorker::class.java)
            .setInitialDelay(3L, java.util.concurrent.TimeUnit.DAYS)
            .addTag(workName)
            .build()

        androidx.work.WorkManager.getInstance(context).enqueue(appNotUsedRequest)
    }

    fun jumpToVerseLocalBroadcast(homeActivity: HomeActivity, verse: Verse) {
        jumpToVerseLocalBroadcast(homeActivity, verse.chapterNo, verse.verseNo)
    }

    fun jumpToVerseLocalBroadcast(homeActivity: HomeActivity, chapterNo: Int, verseNo: Int) {
        // Disable bottom view change when showing verse detail screen
        homeActivity.shouldNotEnableBottomNavigationView = true
        // The action string and the two extra keys must match whatever receiver handles this
        // broadcast.
        val jumpToVerseIntent = Intent("ACTION_JUMP_TO_VERSE")
        jumpToVerseIntent.putExtra("DATA_JUMP_TO_CHAPTER_NO", chapterNo)
        jumpToVerseIntent.putExtra("DATA_JUMP_TO_VERSE_NO", verseNo)
        homeActivity.sendLocalBroadcast(jumpToVerseIntent)
    }

    fun shareVerseBitmap(baseActivity: BaseActivity, verse: VerseWithChapter) {

        // Opens translation selection with a share title and button text, an Arabic-only option,
        // and a limit of three translations.
        val intent = Intent(baseActivity, SelectTranslationsActivity::class.java)
        intent.putExtra("SELECT_TRANSLATIONS_TITLE", baseActivity.getString(R.string.id_share_verse_with))
        intent.putExtra("SELECT_BUTTON_TEXT", baseActivity.getString(R.string.id_share))
        intent.putExtra("SHOW_ARABIC_ONLY_OPTION", true)
        intent.putExtra("MAX_TRANSLATIONS_SELECTABLE", 3)

        // The selection result comes back under request code 27972 to a ShareVerseResultListener
        // holding the activity and verse.
        baseActivity.startActivityForResult(intent, 27972, ShareVerseResultListener(baseActivity, verse))
    }

    internal fun generateBitmapAndShare(baseActivity: BaseActivity, verse: VerseWithChapter, shareArabic: Boolean, translations: Array<Translation>) {
        // The progress dialog is shown on the calling thread before the work moves to
        // Dispatchers.Default. It is handed to GenerateBitmapAndShareTask, and nothing here
        // dismisses it.
        val dialog = ProgressDialog.show(baseActivity, null, baseActivity.getString(R.string.working))
        CoroutineScope(Dispatchers.Default).launch { GenerateBitmapAndShareTask(translations, verse, baseActivity, shareArabic, baseActivity, verse, dialog).run() }
    }

    private fun getBitmapFromLayout(baseActivity: BaseActivity, verse: VerseWithChapter, shareArabic: Boolean, translationsToShareWith: Array<Translation>, callback: (layout: Bitmap) -> Unit) {
        // Runs loadVerseForShare on Dispatchers.Default, passing the same arguments plus the
        // callback that receives the bitmap.
        CoroutineScope(Dispatchers.Default).launch { loadVerseForShare(translationsToShareWith, verse, baseActivity, shareArabic, callback) }
    }

    /**
     * Removes all notes and all collections from the local database only. No request is sent to
     * the server here.
     */
    fun deletePrivateData() {
        DatabaseManager.INSTANCE.deleteAllNotes()
        DatabaseManager.INSTANCE.deleteAllCollections()
    }

    /**
     * Checks collections with zero serverId. Then tries to request a
     * [HttpClient.Requester.createCollections]. If there are no such collections then
     * calls [callSyncApi].
     */
    fun syncInBackgroundThread(syncTimeCallback: Callback<SyncResultStatus>? = null) {
        // Only NOT_LOGGED_IN stops the sync with Failed. A NOT_VERIFIED email user still proceeds.
        if (loginStatus == LoginStatus.NOT_LOGGED_IN) {
            syncTimeCallback?.call(SyncResultStatus.Failed)
            return
        }
        val collectionsWithZeroServerId = DatabaseManager.INSTANCE.loadAllCollectionsWithZeroServerId()
        if (collectionsWithZeroServerId.isEmpty()) {
            callSyncApi(syncTimeCallback)
        } else {
            // Stamps the current time on the loaded collection objects only, not the stored rows,
            // before they go to createCollections. The same list is handed to
            // SyncInBackgroundCallback.
            for (collection in collectionsWithZeroServerId) {
                collection.modifiedTimestamp = DateTime.now().millis
            }
            HttpClient.Requester().createCollections(collectionsWithZeroServerId, SyncInBackgroundCallback(syncTimeCallback, collectionsWithZeroServerId))
        }
    }

    internal fun callSyncApi(syncTimeCallback: Callback<SyncResultStatus>?) {
        // Collects the three kinds of non-synced records and sends them in one sync request. The
        // same lists go to SyncApiCallback alongside the optional callback.
        val nonSyncedCollections = DatabaseManager.INSTANCE.loadAllNonSyncedCollections()
        val nonSyncedVerseCollectionRelations = DatabaseManager.INSTANCE.loadAllNonSyncedRelations()
        val nonSyncedVerses = DatabaseManager.INSTANCE.loadAllNonSyncedVerses()

        HttpClient.Requester().sync(nonSyncedCollections, nonSyncedVerseCollectionRelations, nonSyncedVerses, SyncApiCallback(syncTimeCallback, nonSyncedCollections, nonSyncedVerseCollectionRelations, nonSyncedVerses))
    }

    object DateUtils {

        /**
         * Compares local dates, so the time of day is ignored. Future dates give not_applicable, 0
         * days gives today, 1 gives yesterday, and 2–6 days gives "N days ago". After that it uses
         * weeks 1–3, then months. For example, 10 days gives "1 week ago" and 45 days gives "1
         * month ago".
         */
        fun getReadablePastDate(context: Context, millis: Long): String {
            val currentDate = LocalDate.now()
            val previousDate = LocalDate(millis)
            val days = Days.daysBetween(previousDate, currentDate)
            if (days.days < 0) return context.getString(R.string.not_applicable)
            if (days.days == 0) return context.getString(R.string.id_today)
            if (days.days == 1) return context.getString(R.string.id_yesterday)
            val weeks = Weeks.weeksBetween(previousDate, currentDate)
            if (weeks.weeks == 0) return "${days.days} days ago"
            if (weeks.weeks in 1..3) return "${weeks.weeks} week${if (weeks.weeks > 1) "s" else ""} ago"
            val months = Months.monthsBetween(previousDate, currentDate)
            // A gap of four or more weeks that is still under one calendar month, such as Jan 1 to
            // Jan 30, falls back to "4 weeks ago".
            return if (months.months == 0) "${weeks.weeks} weeks ago" else "${months.months} month${if (months.months > 1) "s" else ""} ago"
        }
    }

    object ObjectAnimatorUtils {
        /**
         * The target view needs a float setter for propertyName, such as "alpha". A null
         * interpolator makes the animator interpolate linearly.
         */
        fun getFloatAnimator(target: View, propertyName: String, from: Float, to: Float, duration: Long, interpolator: Interpolator? = null): ObjectAnimator {
            val anim = ObjectAnimator.ofFloat(target, propertyName, from, to)
            anim.duration = duration
            anim.interpolator = interpolator
            return anim
        }

        // `propertyName` be something like `backgroundColor`
        fun getIntAnimator(target: View, propertyName: String, from: Int, to: Int, duration: Long, interpolator: Interpolator? = null): ObjectAnimator {
            // ofInt interpolates plain integers, so colour properties need an ArgbEvaluator set
            // afterwards to fade smoothly, as highlightBackgroundOfView does.
            val anim = ObjectAnimator.ofInt(target, propertyName, from, to)
            anim.duration = duration
            anim.interpolator = interpolator
            return anim
        }
    }

    object ValueAnimatorUtils {
        fun getFloatAnimator(duration: Long, interpolator: Interpolator? = null, vararg values: Float) : ValueAnimator {
            // The values act as keyframes spread evenly over the duration. For example, 0f, 1f, 0f
            // rises and falls back within one run.
            val anim = ValueAnimator.ofFloat(*values)
            anim.duration = duration
            anim.interpolator = interpolator
            return anim
        }

        fun getIntAnimator(duration: Long, interpolator: Interpolator? = null, vararg values: Int) : ValueAnimator {
            // Used by findViewHolderFromRecyclerViewAtPosition with a null interpolator, so
            // adapter positions advance linearly over the duration.
            val anim = ValueAnimator.ofInt(*values)
            anim.duration = duration
            anim.interpolator = interpolator
            return anim
        }
    }

    /**
     * 10 × 1024 = 10240 bytes, the size of the copy buffer in copyFile.
     */
    const val TEN_KB_BUFFER_SIZE = 10 * 1024 // 10 kB
}

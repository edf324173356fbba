/*
 * Builds and shows a bottom sheet with a title, an optional Arabic verse, a scrollable block of
 * styled text, up to two tinted icon buttons and one labelled action button. Callers set the
 * public fields or the setter functions first. Each call to show then inflates a fresh layout,
 * copies every field into its views and only then hands the view to the base dialog. A value
 * changed after show takes effect only on the next call to show.
 */
package the.explorer.quran.app.ui.dialogs

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Handler
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.google.android.material.bottomsheet.BottomSheetDialog

import the.explorer.quran.app.R
import the.explorer.quran.app.db.entities.VerseWithChapter
import the.explorer.quran.app.enums.Font
import the.explorer.quran.app.ui.views.textviews.ArabicTextView
import the.explorer.quran.app.ui.views.textviews.QTextView
import the.explorer.quran.app.utils.Utils

/**
 * This is a Bottom sheet dialog fragment that shows the data given to it.
 * Also allows for only one action at button.
 */
class DataBottomSheet(context: Context) : BottomSheetDialog(context) {

    // Attributes
    var title: String? = null
    /**
     * When this is null, the verse view is set to GONE instead of being left empty.
     */
    var verse: VerseWithChapter? = null
    var data: Spannable? = null
    /**
     * Applied to the data text view on each show.
     */
    var dataFont = Font.HELVETICA_NEUE_PRO_LT
    /**
     * Stays null unless set, and then the data view keeps the text size from its layout.
     */
    var dataTextSize: Float? = null
    var actionName: String? = null
    var action: (() -> Unit)? = null

    // Java-style setters the callers use; the title also fills this sheet's own title view.
    override fun setTitle(title: CharSequence?) { this.title = title?.toString() }
    /**
     * The JvmName annotations give these functions JVM names that differ from the setVerse-style
     * accessors Kotlin already generates for the same properties, so both can exist. Each one only
     * stores its value.
     */
    @JvmName("setVerseValue") fun setVerse(verse: VerseWithChapter) { this.verse = verse }
    @JvmName("setDataValue") fun setData(data: Spannable) { this.data = data }
    @JvmName("setActionNameValue") fun setActionName(actionName: String) { this.actionName = actionName }
    @JvmName("setActionFunction") fun setAction(action: () -> Unit) { this.action = action }
    /**
     * Each side's image, tint and action are only set together by the two functions below. So
     * whenever an image id is non-null, its tint and action are non-null too, and the non-null
     * assertions in show rely on this.
     */
    private var startImageResId: Int? = null
    private var startImageTint: Int? = null
    private var startAction: (() -> Unit)? = null
    private var endImageResId: Int? = null
    private var endImageTint: Int? = null
    private var endAction: (() -> Unit)? = null

    /**
     * Calling this again replaces the earlier image, tint and action; nothing here clears them
     * once set.
     */
    fun setStartImageAndAction(imageResId: Int, tint: Int, action: () -> Unit) {
        this.startImageResId = imageResId
        this.startImageTint = tint
        this.startAction = action
    }

    fun setEndImageAndAction(imageResId: Int, tint: Int, action: () -> Unit) {
        this.endImageResId = imageResId
        this.endImageTint = tint
        this.endAction = action
    }


    // Initialization
    override fun show() {
        // Inflated without a parent; the sheet gives it one in setContentView.
        val view = View.inflate(context, R.layout.view_display_data_with_one_action, null)

        // Briefly block cancelling when the data scroll view reaches the top
        if (Utils.hasMarshmallow()) {
            // A scroll-change listener on a plain View needs API 23, hence the version check. Each
            // scroll event at y = 0 makes the sheet non-cancelable and posts its own re-enable 500
            // ms later.
            view.findViewById<ScrollView>(R.id.dataScrollView)
                .setOnScrollChangeListener { _, _, scrollY, _, _ ->
                    if (scrollY == 0) {
                        setCancelable(false)
                        Handler().postDelayed({ setCancelable(true) }, 500L)
                    }
                }
        }

        // Set data container dimension
        view.findViewById<View>(R.id.dataContainer).layoutParams.height =
            Utils.screenHeightWithoutStatusBarAndToolbar(context) / 2

        // Set title
        view.findViewById<TextView>(R.id.dataTitleView).text = title ?: context.getString(R.string.app_name)

        // Start image view
        startImageResId?.let {
            view.findViewById<ImageView>(R.id.startImageView).apply {
                visibility = View.VISIBLE
                setImageResource(it)
                // This is non-null here because it is always set together with the image id.
                imageTintList = ColorStateList.valueOf(startImageTint!!)
                setOnClickListener { startAction!!() }
            }
        }

        // End image view
        endImageResId?.let {
            view.findViewById<ImageView>(R.id.endImageView).apply {
                visibility = View.VISIBLE
                setImageResource(it)
                imageTintList = ColorStateList.valueOf(endImageTint!!)
                setOnClickListener { endAction!!() }
            }
        }

        // Set verse
        view.findViewById<ArabicTextView>(R.id.verseView).also {
            // With no verse the view is GONE, so it takes up no space.
            verse?.let { verse -> it.text = verse.preferredVerse } ?: run { it.visibility = View.GONE }
        }

        // Set data
        view.findViewById<QTextView>(R.id.dataView).apply {
            // Makes link spans in the data clickable, and the transparent highlight colour stops a
            // tapped span from being tinted.
            movementMethod = LinkMovementMethod.getInstance()
            highlightColor = ContextCompat.getColor(this@DataBottomSheet.context, R.color.transparent)
            setFont(dataFont)
            // A plain placeholder text is shown when no data is set, and the same is done below
            // for the action name.
            text = data ?: "No data added"

            // Set text size
            dataTextSize?.let { setTextSizeInSp(it) }
        }

        // Set button title
        view.findViewById<TextView>(R.id.actionView).apply {
            text = actionName ?: "No action name added"

            // Set action of button
            setOnClickListener {
                // The sheet is dismissed before the action runs, so the action sees it already
                // closed.
                dismiss()
                action?.invoke()
            }
        }

        // Set custom dialog
        setContentView(view)

        // Remove any bg color from sheet layout
        (view.parent as View).setBackgroundColor(Color.TRANSPARENT)

        // Show dialog
        super.show()
    }
}
